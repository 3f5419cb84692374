/*
 * Keeps SimpleNode objects in list order while mirroring each added node into a SparseArray keyed
 * by id and a Hashtable keyed by name, so id and name lookups avoid a scan. The overridden add
 * feeds both indexes, and removeById clears a node from all three; inherited ArrayList mutators
 * change only the list. The region filters build new collections through add, so their results are
 * indexed too.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Region;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;

/**
 * List of simple nodes, also indexed by id and by name.
 */
public class SimpleNodes extends ArrayList<SimpleNode> {

    public static final int INITIAL_SIZE_OF_SIMPLE_NODES = 10;
    /**
     * Index by id; putting a second node with the same id replaces the first here while the list
     * keeps both.
     */
    private SparseArray<SimpleNode> dataBaseParameterHashtable_id;
    /**
     * Index by name; Hashtable rejects null keys, so every added node needs a non-null name.
     */
    private Hashtable<String, SimpleNode> dataBaseParameterHashtable_string;

    public SimpleNodes(int initialSize) {
        super(initialSize);
        dataBaseParameterHashtable_id = new SparseArray<>();
        dataBaseParameterHashtable_string = new Hashtable<>();
    }

    /**
     * Nodes with no regions are kept whatever regions are asked for; others are kept when
     * isInRegions matches.
     */
    public SimpleNodes GetByRegions(Regions regions)
    {
        SimpleNode currIdentifyParam;
        SimpleNodes nodes = new SimpleNodes(INITIAL_SIZE_OF_SIMPLE_NODES);

        for (int i = 0; i < this.size(); i++) {
            currIdentifyParam = get(i);

            if (currIdentifyParam.InRegions.isEmpty())
                nodes.add(currIdentifyParam);

            if (currIdentifyParam.InRegions.isInRegions(regions))
                nodes.add(currIdentifyParam);
        }

        return nodes;
    }

    /**
     * Same rule as GetByRegions but for a single region, tested with isInRegion.
     */
    public List<SimpleNode> GetParamValuesByRegion(Region region) {
        SimpleNode currIdentifyParam;
        SimpleNodes nodes = new SimpleNodes(INITIAL_SIZE_OF_SIMPLE_NODES);

        for (int i = 0; i < this.size(); i++) {
            currIdentifyParam = get(i);

            if (currIdentifyParam.InRegions.isEmpty())
                nodes.add(currIdentifyParam);

            if (currIdentifyParam.InRegions.isInRegion(region))
                nodes.add(currIdentifyParam);
        }

        return nodes;
    }

    public SimpleNodes GetParamValuesByRegions(Regions regions) {

        SimpleNode currIdentifyParam;
        SimpleNodes nodes = new SimpleNodes(INITIAL_SIZE_OF_SIMPLE_NODES);

        for (int i = 0; i < this.size(); i++) {
            currIdentifyParam = get(i);

            if (currIdentifyParam.InRegions.isEmpty())
                nodes.add(currIdentifyParam);

            if (currIdentifyParam.InRegions.isInRegions(regions))
                nodes.add(currIdentifyParam);
        }

        return nodes;
    }

    /**
     * Scans the id index, not the list, comparing names exactly.
     */
    public boolean containsValue(String name) {
        for (int i = 0; i < dataBaseParameterHashtable_id.size(); i++) {
            if (dataBaseParameterHashtable_id.valueAt(i).getName().equals(name))
                return true;
        }
        return false;
    }

    public SimpleNode getById(int id) {
        if (dataBaseParameterHashtable_id.get(id) == null)
            return null;
        return dataBaseParameterHashtable_id.get(id);
    }

    /**
     * Linear scan of the list, since key strings have no index; the first match wins.
     */
    public SimpleNode getByKeyString(String keyString) {
        for (SimpleNode sn : this) {
            if (sn.getKeyString().equals(keyString))
                return sn;
        }
        return null;
    }

    public SimpleNode getByName(String name) {
        if (!dataBaseParameterHashtable_string.containsKey(name))
            return null;
        return dataBaseParameterHashtable_string.get(name);
    }

    /**
     * Finds the node by id, then removes it from the list and from both indexes; an unknown id
     * does nothing.
     */
    public void removeById(int paramID) {
        if (dataBaseParameterHashtable_id.get(paramID) != null) {
            SimpleNode dbParam = getById(paramID);
            this.remove(dbParam);
            dataBaseParameterHashtable_id.remove((int) dbParam.getId());
            dataBaseParameterHashtable_string.remove(dbParam.getName());
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // SparseArray iterates in ascending id order, so ids 3 and 1 added in that order print the
        // name of 1, then of 3, each followed by a bar.
        for (int i = 0; i < dataBaseParameterHashtable_id.size(); i++) {
            builder.append((dataBaseParameterHashtable_id.valueAt(i))._name + "|");
        }
        return builder.toString();
    }

    @Override
    public boolean add(SimpleNode node) {
        dataBaseParameterHashtable_id.put(node.getId(), node);
        dataBaseParameterHashtable_string.put(node.getName(), node);
        return super.add(node);
    }
}
