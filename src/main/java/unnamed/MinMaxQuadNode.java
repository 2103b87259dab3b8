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
        // Starting at the int extremes lets the first addValue set both. A node that no value
        // reached keeps min greater than max.
        minValue = 0x7fffffff;
        maxValue = 0x80000000;
    }

    protected final QuadNode createChild(int i, int j, int k, int l)
    {
        MinMaxQuadNode quadnode;
        (quadnode = new MinMaxQuadNode(spec)).setBounds(i, j, k, l);
        return quadnode;
    }

    public final void addValue(Rect rect, int i)
    {
        if(!intersects(rect))
            return;
        if(i < minValue)
            minValue = i;
        if(i > maxValue)
            maxValue = i;
        // Leaves split lazily on their first value. Recursion stops where a cell is too small to
        // split, so values reach the smallest cells that overlap rect.
        if(super.children.length == 0 && !subdivide())
            return;
        for(int j = 0; j < super.children.length; j++)
            ((MinMaxQuadNode)super.children[j]).addValue(rect, i);

    }
}
