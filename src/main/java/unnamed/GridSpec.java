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
        factor = 2;
        minCols = j;
        minRows = k;
    }
}
