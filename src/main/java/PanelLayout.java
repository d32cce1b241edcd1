public final class PanelLayout extends Container
{
    public Cell scoreBoard;
    public Container upperRight;
    public Container upperLeft;
    public Container lowerRight;
    public Container lowerLeft;
    public int maxScore;
    public int score;

    /**
     * Clears the score and the score text, and hides all four corner panels. The maxScore field
     * itself is left unchanged.
     */
    public final void resetPanels()
    {
        this.score = 0;
        this.scoreBoard.setText(new CString(0), true);
        this.upperRight.setVisible(false);
        this.upperLeft.setVisible(false);
        this.lowerRight.setVisible(false);
        this.lowerLeft.setVisible(false);
    }
}
