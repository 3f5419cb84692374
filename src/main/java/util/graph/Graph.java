/*
 * Directed graph mapping each node to a pooled list of edge targets, or to null when it has none.
 * Nodes must be added before edges reference them. The sort result and the cycle-tracking set are
 * fields reused across calls, so a returned ordering is overwritten by the next sort. Edge lists
 * go back to a pool holding up to 10 when the graph is cleared.
 */
package util.graph;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class Graph {
	public final Pools.Pool listPool = new Pools.SimplePool(10);
	public final SimpleArrayMap nodes = new SimpleArrayMap();
	public final ArrayList sorted = new ArrayList();
	public final HashSet visited = new HashSet();

	public void addEdge(Object node, Object edge) {
		// Duplicate edges are kept; a node's edge to itself is accepted here but makes
		// topologicalSort throw.
		if (!nodes.containsKey(node) || !nodes.containsKey(edge)) {
			throw new IllegalArgumentException("All nodes must be present in the graph before being" +
					" added as an edge");
		}

		ArrayList edges = (ArrayList) nodes.get(node);
		if (edges == null) {
			// The list may be a cleared one reused from the pool.
			nodes.put(node, edges = newList());
		}

		edges.add(edge);
	}

	public void addNode(Object node) {
		// Re-adding an existing node keeps its edges.
		if (!nodes.containsKey(node)) {
			nodes.put(node, null);
		}
	}

	public void clear() {
		// Lists are returned to the pool before the map is emptied, since clearing the map loses
		// the references.
		for (int i = 0, s = nodes.size(); i < s; i++) {
			ArrayList edgeList = (ArrayList) nodes.valueAt(i);
			if (edgeList != null) {
				releaseList(edgeList);
			}
		}
		nodes.clear();
	}

	public boolean containsNode(Object node) {
		return nodes.containsKey(node);
	}

	public final void visit(Object node, ArrayList list, HashSet visited) {
		if (list.contains(node)) {
			return;
		}
		// visited holds only the current recursion path, so meeting a node already on it means a
		// cycle.
		if (visited.contains(node)) {
			throw new RuntimeException("This graph contains cyclic dependencies");
		}
		visited.add(node);

		ArrayList edges = (ArrayList) nodes.get(node);
		if (edges != null) {
			for (int i = 0, s = edges.size(); i < s; i++) {
				visit(edges.get(i), list, visited);
			}
		}

		// Removing on return keeps a node reached by two branches from counting as a cycle: for A
		// to B, A to C and B to C, C is emitted under B and skipped later, giving C, B, A.
		visited.remove(node);
		list.add(node);
	}

	public final ArrayList newList() {
		ArrayList list = (ArrayList) listPool.acquire();
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}

	public List getEdges(Object node) {
		// Null both for a node without edges and for a node not in the graph.
		return (List) nodes.get(node);
	}

	public List getParents(Object child) {
		// Stays null when no node has an edge to child.
		ArrayList parents = null;
		for (int i = 0, s = nodes.size(); i < s; i++) {
			ArrayList edges = (ArrayList) nodes.valueAt(i);
			if (edges != null && edges.contains(child)) {
				if (parents == null) {
					parents = new ArrayList();
				}
				parents.add(nodes.keyAt(i));
			}
		}
		return parents;
	}

	/**
	 * Depth-first topological sort: every node comes after the nodes its edges point to.
	 * Throws if the graph contains a cycle.
	 */
	public ArrayList topologicalSort() {
		// Clearing the shared list invalidates the result of any earlier call.
		sorted.clear();
		visited.clear();
		for (int i = 0, s = nodes.size(); i < s; i++) {
			Object node = nodes.keyAt(i);
			visit(node, sorted, visited);
		}
		return sorted;
	}

	public boolean hasIncoming(Object node) {
		for (int i = 0, s = nodes.size(); i < s; i++) {
			ArrayList edges = (ArrayList) nodes.valueAt(i);
			if (edges != null && edges.contains(node)) {
				return true;
			}
		}
		return false;
	}

	public final void releaseList(ArrayList list) {
		list.clear();
		// SimplePool.release throws if this list is already pooled and drops it when 10 lists are
		// held.
		listPool.release(list);
	}
}
