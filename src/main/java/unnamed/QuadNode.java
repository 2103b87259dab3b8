/*
 * Rectangle node of a grid tree. A node whose children array is empty is a leaf, and subdivide
 * splits it into factor × factor equal cells built by the subclass's createChild. findLeaf walks
 * down the tree towards a rectangle.
 */
package unnamed;

public abstract class QuadNode extends Rect {

    protected QuadNode children[];
    private final GridSpec spec;

    public final void setBounds(int left, int top, int right, int bottom)
    {
        super.left = left;
        super.top = top;
        super.right = right;
        super.bottom = bottom;
    }

    protected abstract QuadNode createChild(int left, 
                                            int top, 
                                            int right, 
                                            int bottom);

    public QuadNode(GridSpec gridspec)
    {
        spec = gridspec;
        children = new QuadNode[0];
    }

    /**
     * Returns null when rect misses this node. It descends while exactly one child intersects, and
     * stops at a node where two or more children intersect or that has no children.
     */
    public final QuadNode findLeaf(Rect rect)
    {
        if(!intersects(rect))
            return null;
        QuadNode node = null;
        for(int i = 0; i < children.length; i++)
        {
            if(!children[i].intersects(rect))
                continue;
            if(node != null)
                return this;
            node = children[i];
        }

        if(node != null)
            return node.findLeaf(rect);
        else
            return this;
    }

    protected final boolean subdivide()
    {
        int cellWidth;
        int cellHeight;
        // Integer division: a width of 100 with factor 2 gives 50-wide cells, while factor 4 with
        // minCols 30 gives 25, which is below 30, so the split is refused. Any remainder of the
        // division lies outside every child.
        if((cellWidth = (right - super.left) / spec.factor) < spec.minCols ||
            (cellHeight = (bottom - top) / spec.factor) < spec.minRows)
            return false;
        children = 
        new QuadNode[spec.factor * spec.factor];
        for(int k = 0; k < spec.factor; k++)
        {
            for(int l = 0; l < spec.factor; l++)
            {
                int cellLeft = super.left + k * cellWidth;
                int cellTop = top + l * cellHeight;
                // The index is k * factor + l, with k the column and l the row.
                children[k * spec.factor + l] = createChild(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
            }

        }

        return true;
    }

}
