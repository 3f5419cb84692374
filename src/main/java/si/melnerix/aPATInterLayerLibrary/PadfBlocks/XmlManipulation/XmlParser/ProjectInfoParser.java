/*
 * Reads the Header block of a project XML document, given as a file or as a string, into a
 * PadfProjectInfo. Both ParseXML overloads set up a pull parser without namespace processing, move
 * to the root tag and call readHeader. readHeader expects a Database root whose children are
 * Header elements. parseHeaderInfo copies known Header children through readValue and readText and
 * passes over others with skip. The project name comes from the folder holding xmlFile, and any
 * exception is logged and turned into an empty PadfProjectInfo.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XmlParser;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PadfProjectInfo;

import logging.AppLogger;

/**
 * Class to parse XML file and returned custom obj needed in processing
 *
 */

public class ProjectInfoParser {
    //PRIVATE VARIABLES
    private static final String ns = null;
    private static String DEBUG_TAG = "AMESM>ProjectInfoParser";
    private static String TAG = "ProjectInfoParser";

    public static PadfProjectInfo ParseXML(File xmlFile)
    {
        try {
            XmlPullParser mPullParser = Xml.newPullParser();

            // Closed in the finally block whether or not parsing succeeds.
            InputStream inputStream = new FileInputStream(xmlFile);
            try {
            mPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            mPullParser.setInput(inputStream, null);
            // Skips the prolog and whitespace so the parser sits on the root start tag that
            // readHeader requires.
            mPullParser.nextTag();
            PadfProjectInfo header = readHeader(mPullParser, xmlFile);
            return header;
            } finally {
                inputStream.close();
            }
        }
        catch(Exception e)
        {
            AppLogger.getInstance().error("XML parsing exc: " + e.getMessage());
        }

        return new PadfProjectInfo();
    }

    public static PadfProjectInfo ParseXML(String xmlString, File xmlFile)
    {
        try {
            XmlPullParser mPullParser = Xml.newPullParser();

            InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));

            mPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            mPullParser.setInput(inputStream, null);
            mPullParser.nextTag();
            PadfProjectInfo header = readHeader(mPullParser, xmlFile);
            return header;
        }
        catch(Exception e)
        {
            AppLogger.getInstance().error("XML parsing exception: " + e.getMessage());
        }

        return new PadfProjectInfo();
    }


    @SuppressWarnings("unused")
    public static PadfProjectInfo readHeader(XmlPullParser parser, File xmlFile) throws IOException, XmlPullParserException {
        PadfProjectInfo pHeader = new PadfProjectInfo();

        // Any root other than Database throws, which ParseXML turns into an empty result.
        parser.require(XmlPullParser.START_TAG, ns, "Database");

        // Stops at the first end tag at this level, normally the Database end, so an empty
        // Database returns without projectName.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            parser.require(XmlPullParser.START_TAG, ns, "Header");
            if (parser.getName().equals("Header")) {
                if (parseHeaderInfo(parser, pHeader))
                {
                    String nameHolder;
                    // Only the first Header is read before the loop stops. For a file inside a
                    // folder named Site1, projectName becomes Site1. A file with no parent returns
                    // without projectName, and a null xmlFile throws here.
                    if(xmlFile.getParentFile() != null && (nameHolder = xmlFile.getParentFile().getName()) != null)
                    {
                        pHeader.projectName = nameHolder;
                        break;
                    }
                    else return pHeader;
                }
            } else {
                parser.next();
            }
        }
        return pHeader;
    }


    /**
     * Known children are stored as untrimmed text, a repeated child overwrites the earlier value,
     * and a missing one leaves its field unchanged. The method always returns true.
     */
    private static boolean parseHeaderInfo(XmlPullParser parser, PadfProjectInfo header) throws IOException, XmlPullParserException {
        parser.require(parser.START_TAG, ns, "Header");
        // Each child is fully consumed by readValue or skip, so the next end tag seen here is the
        // Header end tag.
        while (parser.next() != parser.END_TAG) {
            if (parser.getEventType() != parser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("RegionId")) {
                header.RegionId = readValue(parser, "RegionId");
            } else if (name.equals("ChildRegionId")) {
                header.ChildRegionId = readValue(parser,"ChildRegionId");
            } else if (name.equals("FileCreator")) {
                header.FileCreator = readValue(parser, "FileCreator");
            } else if (name.equals("AssemblyVersion")) {
                header.AssemblyVersion = readValue(parser, "AssemblyVersion");
            } else if (name.equals("FileOwner")) {
                header.FileOwner = readValue(parser, "FileOwner");
            } else if (name.equals("DatabaseVersion")) {
                header.DatabaseVersion = readValue(parser, "DatabaseVersion");
            } else if (name.equals("LastUsedDatabaseVersion")) {
                header.LastUsedDatabaseVersion = readValue(parser, "LastUsedDatabaseVersion");
            } else if (name.equals("LastSavedDate")) {
                header.LastSavedDate = readValue(parser, "LastSavedDate");
            } else if (name.equals("Version")) {
                header.Version = readValue(parser, "Version");
            } else {
                skip(parser);
            }
        }

        parser.require(parser.END_TAG, ns, "Header");
        return true;
    }


    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <Version/> the next event is END_TAG and the result stays
        // empty; after text, nextTag moves onto the closing tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    private static String readValue(XmlPullParser parser, String name) throws IOException, XmlPullParserException {

        String recordIdPLVal;
        parser.require(XmlPullParser.START_TAG, ns, name);
        recordIdPLVal = readText(parser);
        // If the element holds child elements instead of text, readText stops at the child's start
        // tag and this check throws.
        parser.require(XmlPullParser.END_TAG, ns, name);

        return recordIdPLVal;
    }


    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting so that nested children are passed over as well. For <A><B/></A> the
        // depth goes 1, 2, 1, 0 and the parser stops on A's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
