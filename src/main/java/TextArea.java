// =============================================================
// TextArea -- scrollable multi-row text viewport
//
// Holds one long CString (text) and a cache of per-line CStrings
// (lineCache) laid out across a fixed set of visible Cell rows.
// onTick() reveals the current page character by character at one
// of three speeds; refreshRows() shows the whole page at once.
// =============================================================
public final class TextArea extends BaseView
{
    private CString text;
    /**
     * Holds 25 wrapped lines, which is five pages of five rows. A line is indexed as row +
     * pageOffset * visibleRows.
     */
    private CString[] lineCache;
    public Cell[] rows;
    public int pageOffset;
    public int pageCount;
    /**
     * Sum of the delta values passed to onTick since the reveal started. open and refreshRows
     * reset it to 0.
     */
    private int scrollAccum;
    /**
     * Set by open while a reveal runs. refreshRows does nothing unless it is set.
     */
    public boolean dirty;
    public int visibleRows;
    /**
     * Rows with an index below this use the first-line width and the indent rules in layoutText.
     */
    private int splitCount;
    private short textWidth;
    /**
     * Starts at -1, which matches no case in getFont, so font index 0 is used until layoutText
     * sets a mode.
     */
    private int alignMode;

    public TextArea(int id)
    {
        super(id);
        lineCache = null;
        rows = null;
        textWidth = 0;
        alignMode = -1;
        text = new CString('\0');
        schedule(id, 0, 0);
        text.append(new CString(""));
    }

    public final void dispose()
    {
        unregister();
        dirty = false;
        releaseRows();
        super.dispose();
    }

    public final void reset()
    {
        unregister();
        scrollAccum = 0;
        dirty = false;
        pageOffset = 0;
        pageCount = 0;
        super.reset();
    }

    public final int getTypeId()
    {
        return 35;
    }

    // Allocates the five rows and the line cache on first use, then
    // appends `content` to the text.
    public final void setContent(CString content, short width, int splitCount)
    {
        this.splitCount = splitCount;
        // visibleRows is 0 on first use, so the rows and cache are built once. releaseRows still
        // uses the old visibleRows to count rows.
        if (5 != visibleRows)
        {
            releaseRows();
            rows = new Cell[5];
            for (int n = 0; n < rows.length; )
            {
                rows[n++] = null;
            }
            for (int i = 0; i < 5; )
            {
                Cell c = new Cell();
                CString s = new CString("");
                c.setText(s, true);
                c.setParent(this);
                rows[i++] = c;
            }
            lineCache = RecordCache.newStringArray(25);
            for (int i = 0; i < 25; )
            {
                CString s = RecordCache.fromString("");
                lineCache[i++].append(s);
            }
        }
        visibleRows = 5;
        // A text area in use runs (state 2), so the pool does not hand it to another view while
        // its owner still shows it (ObjectManager.acquire reuses tasks in state 0 or 1).
        suspend();
        textWidth = width;
        // The content is appended, so repeated calls add to the existing text rather than
        // replacing it.
        text.append(content);
    }

    public final void onTick(int x, int delta)
    {
        // total characters on the current page
        int total = 0;
        for (int i = 0; i < visibleRows; )
        {
            CString l = lineCache[i + pageOffset * visibleRows];
            int n = RecordCache.stringLength(l.data);
            total += n;
            i++;
        }
        scrollAccum += delta;
        // The revealed count may reach total + 1, one past the page. That extra character is what
        // ends the reveal below.
        int limit = total + 1;
        int speed;
        switch (((GameScreen2) Compression.app.canvasState).settings.textSpeed)
        {
            case 0:
                speed = 20;
                break;
            case 1:
                speed = 40;
                break;
            case 2:
                speed = 100;
                break;
            default:
                speed = 1;
                break;
        }
        // Characters revealed is speed times scrollAccum / 1000. With speed 40 and scrollAccum
        // 250, 10 characters show. Any setting other than 0, 1 or 2 gives speed 1.
        int shown = speed * scrollAccum / 1000;
        if (limit < shown)
        {
            shown = limit;
        }
        // fill rows up to the revealed character count
        int offs = shown;
        int acc = 0;
        int idx = 0;
        // Finds the first row whose running length reaches offs, fills earlier rows in full and
        // cuts row idx to the remainder. With row lengths 12 and 8 and 15 shown, row 0 is full,
        // offs drops to 3, and row 1 shows 3 characters.
        while (idx < visibleRows)
        {
            CString l = lineCache[idx + pageOffset * visibleRows];
            acc += RecordCache.stringLength(l.data);
            if (offs > acc)
            {
                idx++;
                continue;
            }
            for (int i = 0; i < idx; )
            {
                CString line = lineCache[i + pageOffset * visibleRows];
                rows[i++].setText(new CString(line), true);
                int n = RecordCache.stringLength(line.data);
                offs -= n;
            }
            CString c = new CString('\0');
            CString s = lineCache[idx + pageOffset * visibleRows];
            CString slice = s.substring(0, offs);
            c.append(slice);
            // Tags are stripped after slicing, so the cut can fall inside raw text that still
            // holds markup.
            CString stripped = RecordCache.stripTags(c);
            rows[idx].setText(stripped, true);
            break;
        }
        // offs stays above total only when no row broke the loop, that is when shown reached total
        // + 1. Then the whole page is shown and the reveal stops.
        if (offs > total)
        {
            refreshRows();
        }
        super.onTick(x, delta);
    }

    // While a reveal is running, shows the whole current page at once
    // (drops scrollAccum).
    public final void refreshRows()
    {
        if (dirty)
        {
            scrollAccum = 0;
            unregister();
            for (int i = 0; i < visibleRows; )
            {
                CString line = lineCache[i + pageOffset * visibleRows];
                rows[i++].setText(new CString(line), true);
            }
        }
    }

    // Re-wraps text into the per-row lineCache, then sizes
    // and positions every Cell. Returns the total pixel height.
    public final short layoutText(boolean bold, short indent, int align)
    {
        alignMode = align;
        TextMeasurer font = getFont();
        short rowH = (short) ((LookupTable) font.fontMetrics).metrics[1];
        short y = 0;
        short pad = (short) (textWidth - 30);
        for (int i = 0; i < visibleRows; )
        {
            short leftInset = (i < splitCount && 0 != indent) ? ((bold) ? indent : 15) : 15;
            short rightInset = (short) ((i < splitCount && 0 != indent) ? ((bold) ? textWidth - 15 - pad : indent) : textWidth - pad - leftInset);
            TextMeasurer fonts[] = new TextMeasurer[2];
            fonts[0] = font;
            fonts[1] = font;
            rows[i].setFonts(fonts, (short) 2);
            Cell c = rows[i];
            // Align mode 0 centres the rows (cell align 1) and every other mode aligns them left
            // (align 0); the cell is relaid only when its align changes.
            byte s = (byte) ((alignMode == 0) ? 1 : 0);
            if (c.align != s)
            {
                c.align = s;
                c.invalidate();
            }
            rows[i].setText(new CString(""), true);
            rows[i].setWrap(false);
            rows[i].setPosition(leftInset, y);
            rows[i].setSize((short) (textWidth - leftInset - rightInset), rowH);
            y += rowH;
            i++;
        }
        // wrap text into lineCache using firstline/otherlines widths
        short firstLine = rows[0].width;
        // The "<1>" open tag and the "</>" close tag are removed before each measurement, so
        // markup adds no width.
        CString marker = new CString('\0');
        CString open = new CString("<");
        marker.append(open);
        CString openVal = new CString("1");
        marker.appendBytes(openVal.data);
        CString close = new CString(">");
        marker.appendBytes(close.data);
        TextMeasurer f = getFont();
        int frag = 0;
        int stop = frag;
        int start = 0;
        int vi = 0;
        int done = 0;
        int maxWidth = (short) (textWidth - 30);
        // Each outer pass builds one line starting at start. The inner loop extends it word by
        // word until it is too wide or no space remains.
        while (done == 0)
        {
            int idx = start;
            int vIdx = vi % visibleRows;
            int limit = (vIdx < splitCount) ? firstLine : maxWidth;
            int measured = 0;
            int steps = 0;
            while (measured <= limit && done == 0)
            {
                int space = text.indexOfFrom(new CString(" "), frag);
                int hyphen = text.indexOfFrom(new CString("-"), frag);
                done = (space == -1) ? 1 : 0;
                stop = frag;
                CString e = new CString('\0');
                // The second substring argument is passed as a length, here space - start. It is
                // -1 when no space remains, and the same form is used for the line slice and the
                // character cut.
                int end = (done != 0) ? -1 : space - start;
                e.append(text.substring(start, end));
                e.replaceAll(marker, new CString(""));
                e.replaceAll(new CString("</>"), new CString(""));
                measured = f.measureWhole(e);
                int advance = 1;
                int chosen = space;
                // A hyphen before the next space ends the fragment just after the hyphen. advance
                // 0 makes the next search resume right there.
                if (hyphen < chosen && hyphen != -1)
                {
                    int hEnd = hyphen + 1;
                    CString h = new CString('\0');
                    int hEnd2 = (done != 0) ? -1 : hEnd - start;
                    h.append(text.substring(start, hEnd2));
                    h.replaceAll(marker, new CString(""));
                    h.replaceAll(new CString("</>"), new CString(""));
                    measured = f.measureWhole(h);
                    advance = 0;
                    chosen = hEnd;
                }
                steps++;
                if (measured > limit)
                {
                    if (steps == 1)
                    {
                        // a single word wider than the row: cut it by characters
                        int partWidth = 0;
                        int len = 0;
                        while (partWidth < limit && start + len < RecordCache.stringLength(text.data))
                        {
                            partWidth = f.measureWhole(text.substring(start, ++len));
                        }
                        // len - 1 characters fit, because the loop stops on the first length that
                        // reaches the limit.
                        stop = start + (len - 1);
                        advance = 0;
                    }
                    // The next line restarts at stop. If text remains, done is cleared and frag is
                    // rewound so the overflowing word is measured again.
                    start = stop;
                    if (stop < RecordCache.stringLength(text.data))
                    {
                        done = 0;
                        chosen = frag;
                    }
                }
                frag = chosen + advance;
            }
            int end = (done != 0) ? -1 : stop - idx;
            CString lineSlice = text.substring(idx, end);
            CString lineCopy = new CString(lineSlice);
            CString stripped = RecordCache.stripTags(new CString(lineCopy));
            // vi is not bounded here, so the wrapped text must fit the 25 cache entries.
            lineCache[vi++].append(stripped);
        }
        // The remaining cache entries up to 25 get an empty append.
        for (int i = vi; i < visibleRows * 5; )
        {
            lineCache[i++].append(new CString(""));
        }
        // This is the index of the last page, not a count. Seven lines over five rows give 1, and
        // five lines give 0.
        pageCount = (vi - 1) / visibleRows;
        short total = 0;
        // Only the first page decides the height. Empty rows are hidden and add nothing.
        for (int i = 0; i < visibleRows; )
        {
            CString l = lineCache[i];
            int n = RecordCache.stringLength(l.data);
            if (0 == n)
            {
                rows[i++].setVisible(false);
                continue;
            }
            rows[i++].setVisible(true);
            total += rowH;
        }
        short draw = total;
        // The height is capped at all rows full, visibleRows * rowH.
        short cap = (short) (visibleRows * rowH);
        if (total > cap)
        {
            draw = cap;
        }
        setSize(textWidth, draw);
        return draw;
    }

    /**
     * Starts a reveal by making the view visible, setting dirty and zeroing the accumulator before
     * queueing this view on the canvas state.
     */
    public final void open()
    {
        setVisible(true);
        dirty = true;
        scrollAccum = 0;
        Compression.app.canvasState.queue.add(this);
    }

    private TextMeasurer getFont()
    {
        // The holder is released once the font is read from it. Modes 0 and 1 share font 2, and
        // any other mode keeps font 0.
        AssetHandle rec = Compression.getPanel().load(1212453, (short) 11, 0);
        ObjectReader res = rec.asset;
        int fontIndex = 0;
        switch (alignMode)
        {
            case 0:
            case 1:
                fontIndex = 2;
                break;
            case 2:
                fontIndex = 5;
                break;
            case 3:
                fontIndex = 9;
                break;
            case 4:
                fontIndex = 10;
                break;
        }
        TextMeasurer font = (TextMeasurer) res.nextValue(fontIndex);
        RecordCache.releaseHolder(rec);
        return font;
    }

    /**
     * Rows are counted with visibleRows, so this must run before visibleRows changes.
     */
    private void releaseRows()
    {
        if (lineCache != null)
        {
            lineCache = null;
        }
        if (rows != null)
        {
            for (int n = 0; n < visibleRows; )
            {
                if (rows[n] != null)
                {
                    rows[n].setParent((Container) null);
                    rows[n] = null;
                }
                n++;
            }
            rows = null;
        }
    }

    /**
     * Blanks every visible row without touching lineCache.
     */
    public final void refreshAll()
    {
        for (int n = 0; n < visibleRows; )
        {
            CString s = new CString("");
            rows[n++].setText(s, true);
        }
    }
}
