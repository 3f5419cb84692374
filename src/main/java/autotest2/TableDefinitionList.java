/*
 * Holds table definitions in insertion order. getTables exposes the live list, which
 * AutotestDefinitions.findTable scans.
 */
package autotest2;

import java.util.LinkedList;

/**
 * Pēc būtības TableDefinition entīts
 *
 */

public class TableDefinitionList {
    public LinkedList tables;

    public TableDefinitionList(){
        tables = new LinkedList<TableDefinition>();
    }

    public void addTable(TableDefinition section){
        tables.add(section);
    }

    public LinkedList getTables(){
        return tables;
    }
}
