/*
 * Quadtree node that records the smallest and largest value among all rectangles added over its
 * area. Each value is pushed down to every child the rectangle touches, and leaves are subdivided
 * on the way as far as GridSpec allows.
 */
package unnamed;

public final class MinMaxQuadNode extends QuadNode
{

    int minValue;
    int maxValue;
    private final GridSpec spec;

    public MinMaxQuadNode(GridSpec gridspec)
    {
        super(gridspec);
        spec = gridspec;
        // These start inverted so the first value sets both: after values 5 then 2, the minimum is
        // 2 and the maximum is 5.
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
    }

    protected final QuadNode createChild(int left, int top, int right, int bottom)
    {
        MinMaxQuadNode quadnode = new MinMaxQuadNode(spec);
        quadnode.setBounds(left, top, right, bottom);
        return quadnode;
    }

    public final void addValue(Rect rect, int value)
    {
        if(!intersects(rect))
            return;
        if(value < minValue)
            minValue = value;
        if(value > maxValue)
            maxValue = value;
        // A leaf that cannot split because its cells would be too small keeps the value only at
        // this level.
        if(super.children.length == 0 && !subdivide())
            return;
        for(int j = 0; j < super.children.length; j++)
            ((MinMaxQuadNode)super.children[j]).addValue(rect, value);

    }
}
