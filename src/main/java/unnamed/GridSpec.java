/*
 * Holds the split factor and the minimum child cell width and height that QuadNode.subdivide
 * checks before it splits a node.
 */
package unnamed;

public final class GridSpec
{

    int factor;
    int minCols;
    int minRows;

    public GridSpec(int factor, int minCols, int minRows)
    {
        this.factor = factor;
        this.minCols = minCols;
        this.minRows = minRows;
    }
}
