// Stand-in for the host platform's leaf node of a tree.
package com.kingdee.abi.data.model.vo;

public class LeafNode extends AbstractNode {
}
