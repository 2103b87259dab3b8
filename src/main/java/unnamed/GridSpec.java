package unnamed;

/**
 * Split rule for QuadNode: factor-by-factor children, each at least minCols by minRows.
 */
public final class GridSpec
{

    int factor;
    int minCols;
    int minRows;

    public GridSpec(int i, int j, int k)
    {
        factor = i;
        minCols = j;
        minRows = k;
    }
}
