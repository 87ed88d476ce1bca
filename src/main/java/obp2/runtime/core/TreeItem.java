/*
 * A displayable node: a name, an optional type and data object, a child list, and an expanded flag
 * that stays false until set.
 */
package obp2.runtime.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreeItem {
	public String type;
	public String name;
	public Object data;
	public List<TreeItem> children;
	public boolean expanded;

	public TreeItem(String name) {
		this(name, new ArrayList<>());
	}

	public TreeItem(String name, List<TreeItem> children) {
		this(null, name, null, children);
	}

	public TreeItem(String name, TreeItem[] children) {
		// Arrays.asList gives a fixed-size list backed by the array, so adding a child to such an
		// item throws.
		this(name, Arrays.asList(children));
	}

	public TreeItem(String type, String name, Object data, List<TreeItem> children) {
		this.type = type;
		this.name = name;
		this.data = data;
		this.children = children == null ? new ArrayList<>() : children;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
