/*
 * Tree of categories in which each node holds one category and a lazily created child list.
 * getAllCategoryList walks the tree depth first in pre-order, collecting each category id, so a
 * parent's id comes before the ids of its children.
 */
package com.fenmenix.phoneclassroom.model.expand;

import com.fenmenix.phoneclassroom.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryTreeNode {
    private Category category;
    private List<CategoryTreeNode> childCategoryTreeNodes;

    public CategoryTreeNode(Category category) {
        this.category = category;
    }

    public void addChildCategoryTreeNode(CategoryTreeNode categoryTreeNode) {
        if (null == childCategoryTreeNodes)
            childCategoryTreeNodes = new ArrayList<CategoryTreeNode>();
        childCategoryTreeNodes.add(categoryTreeNode);
    }

    public Category getCategory() {
        return category;
    }

    public boolean hasChildNode() {
        return childCategoryTreeNodes != null && childCategoryTreeNodes.size() > 0;
    }

    /**
     * Null, not an empty list, until the first child is added; hasChildNode covers both cases.
     */
    public List<CategoryTreeNode> getChildCategoryTreeNodes() {
        return childCategoryTreeNodes;
    }


    public List<Long> getAllCategoryList() {
        List<Long> list = new ArrayList<>();
        fillCategoryList(list, this);
        return list;
    }

    /**
     * A node whose category is null ends the walk there, so none of its descendants are listed
     * either.
     */
    private void fillCategoryList(List<Long> list, CategoryTreeNode node) {
        if (node != null && node.getCategory() != null) {
            list.add(node.getCategory().getId());
            if (node.hasChildNode()) {
                for (CategoryTreeNode childNode : node.getChildCategoryTreeNodes()) {
                    fillCategoryList(list, childNode);
                }
            }
        }
    }
}
