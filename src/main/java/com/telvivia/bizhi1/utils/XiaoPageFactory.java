/*
 * Lays out one chapter's text into pages of wrapped lines sized by the paint metrics, and paints
 * them character by character onto the two bitmaps of the attached XiaoPageView. openChapter
 * passes the text to XiaoChapterUtil. loadPageList then walks it from the start with
 * getPageForBegin and getNextPage, which both fill lines through getNextLines. findPage picks the
 * page that holds a position, and currentPage, prePage or nextPage draw it. Every layout method
 * moves the chapter reader's position and rewrites pageContent, so each one sets the position
 * before it reads. setPageWidget must run before any drawing call, and the status fields are
 * static, so the whole app sees one value.
 */
package com.telvivia.bizhi1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.model.bean.XiaoTRPage;
import com.telvivia.bizhi1.view.XiaoPageView;
import com.example.guard.D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class XiaoPageFactory {
    private static final String TAG = "XiaoPageFactory";
    /**
     * The single shared instance, created by the first createPageFactory call; later calls return
     * it unchanged whatever Context they pass.
     */
    private static XiaoPageFactory xiaoPageFactory = null;
    private static SpeakStatus speakStatus = SpeakStatus.NONE;
    /**
     * Starts as OPENING; onDraw prints the page counter only while this is FINISH.
     */
    private static Status mStatus = Status.OPENING;
    private static XiaoPageFactory.AutoReadStatus readStatus = AutoReadStatus.MANUAL;
    /**
     * Number of text lines that fit on one page; getNextLines and getPreLines stop filling a page
     * at this count.
     */
    private int mLineCount;
    /**
     * Left x of every drawn line: marginWidth plus half of the width left over after the last
     * whole character cell.
     */
    private float measureMarginWidth;
    /**
     * The page shown before the last successful prePage or nextPage, so cancelPage() can go back
     * to it.
     */
    private XiaoTRPage cancelPage;
    private XiaoTRPage currentPage;
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private float marginWidth;
    private float marginHeight;
    private float mVisibleWidth;
    private float mVisibleHeight;
    private float lineSpace;
    private float charSpace;
    private Typeface typeface;
    private int m_textColor;
    private float m_fontSize;
    private boolean isFontF;
    private boolean m_isfirstPage;
    private boolean m_islastPage;
    private Paint mPaint;
    private Paint mTipPaint;
    private float tipMarginHeight;
    private Bitmap m_book_bg = null;
    private List<XiaoTRPage> pageList;
    private XiaoPageView mBookPageWidget;
    private XiaoConfig xiaoConfig;
    /**
     * Raw text of the page laid out most recently, line breaks included; each getNextLines or
     * getPreLines call empties and rebuilds it.
     */
    private StringBuffer pageContent = new StringBuffer();
    /**
     * Holds the chapter text and a read position that every layout method moves.
     */
    private XiaoChapterUtil mXiaoChapterUtil = new XiaoChapterUtil();

    private XiaoPageFactory(Context context) {
        // The application context lets the long-lived singleton avoid holding an Activity.
        this.mContext = context.getApplicationContext();
        this.xiaoConfig = XiaoConfig.getInstance();
        this.mWidth = D.DP2PX(D.WIDTH_SCREEN()); // 全屏匹配
        this.mHeight = D.DP2PX(D.HEIGHT_SCREEN());
        this.marginWidth = this.mContext.getResources().getDimension(R.dimen.readingMarginWidth);
        this.marginHeight = this.mContext.getResources().getDimension(R.dimen.readingMarginHeight);
        // The visible area is the screen less one margin on each side; for example, a width of
        // 1080 with a margin of 40 gives 1000.
        this.mVisibleWidth = (float)this.mWidth - this.marginWidth * 2.0F;
        this.mVisibleHeight = (float)this.mHeight - this.marginHeight * 2.0F;
        this.lineSpace = this.xiaoConfig.getLineSpace();
        this.charSpace = this.xiaoConfig.getCharSpace();
        this.typeface = this.xiaoConfig.getTypeface();
        this.m_textColor = this.xiaoConfig.getFontColor();
        this.m_fontSize = this.xiaoConfig.getFontSize();
        // isFontF is the inverse of the saved simplified flag; when it is true, onDraw passes each
        // character through s2t before drawing it.
        this.isFontF = !this.xiaoConfig.isSimplified();
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setTextAlign(Paint.Align.LEFT);
        this.mPaint.setTextSize(this.m_fontSize);
        this.mPaint.setColor(this.m_textColor);
        this.mPaint.setTypeface(this.typeface);
        this.mPaint.setSubpixelText(true);
        this.mTipPaint = new Paint();
        this.mTipPaint.setColor(this.m_textColor);
        this.mTipPaint.setTextAlign(Paint.Align.LEFT);
        this.mTipPaint.setTextSize(this.mContext.getResources().getDimension(R.dimen.reading_min_text_size));
        this.mTipPaint.setAntiAlias(true);
        this.mTipPaint.setSubpixelText(true);
        this.tipMarginHeight = this.mContext.getResources().getDimension(R.dimen.tipMarginHeight);
        // Line count and left offset depend on the paint's size and typeface, so they run only
        // after mPaint is configured.
        this.calculateLineCount();
        measureMarginWidth();
        // Needs mWidth and mHeight set first; no widget is attached yet, so only the background
        // bitmap is stored here.
        this.setBookBg(xiaoConfig.getBgType());
        this.pageList = new ArrayList();
    }

    public static synchronized XiaoPageFactory createPageFactory(Context context) {
        if (xiaoPageFactory == null) {
            xiaoPageFactory = new XiaoPageFactory(context);
        }

        return xiaoPageFactory;
    }

    private void measureMarginWidth() {        //单个字符左右间距
        float spaceWidth = mPaint.measureText("　");      //中文空格，单个字符的单位宽度
        // Centres the text horizontally. For example, with a cell of 48 + 2 and a visible width of
        // 1010: 1010 % 50 = 10, (10 + 2) / 2 = 6, so lines start 6 px inside marginWidth.
        measureMarginWidth = marginWidth + ((mVisibleWidth % (spaceWidth + charSpace) + charSpace) / 2);
    }

    private void calculateLineCount() {        //计算行数
        // Whole lines only, truncated. For example, a visible height of 1800 less a subtracted
        // 150, with font 48 and line space 12, gives 1650 / 60 = 27.5, so 27 lines.
        this.mLineCount = (int)((this.mVisibleHeight - (float)D.DP2PX(50.0)) / (this.m_fontSize + this.lineSpace));
    }

    /**
     * Paints the background alone, with no text and no counter, for the opening and failure
     * states.
     */
    private void drawStatus(Bitmap bitmap) {        //只绘制背景
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(getBgBitmap(), 0.0F, 0.0F, null);
        mBookPageWidget.postInvalidate();
    }

    public void onDraw(Bitmap bitmap, List<String> lines) {        //【刷新页面】
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(getBgBitmap(), 0.0F, 0.0F, null);
        // The counter is one-based; page index 2 of 10 pages prints "3/10".
        if (mStatus == Status.FINISH) {        //显示进度
            canvas.drawText((currentPage.getPageIndex() + 1) + "/" + pageList.size(), marginWidth, tipMarginHeight, mTipPaint);
        }
        // An empty list still leaves the background, and the counter if one was drawn, on the
        // bitmap.
        if (lines.size() == 0)
            return;
        float y = marginHeight;
        for (String strLine : lines) {        //对lines里每一个String获取单个字符。并循环换行
            int i = 0;
            // y is the baseline and is advanced before drawing, so the first line sits at
            // marginHeight + fontSize + lineSpace.
            y += m_fontSize + lineSpace;
            float x = measureMarginWidth;
            while (i < strLine.length()) {
                String s = strLine.charAt(i) + "";
                // Characters are drawn one at a time so that charSpace can follow each one; if the
                // conversion throws, the original character is drawn.
                if (isFontF) {
                    try {
                        canvas.drawText(JChineseConvertor.getInstance().s2t(s), x, y, mPaint);
                    } catch (IOException e) {
                        e.printStackTrace();
                        canvas.drawText(s, x, y, mPaint);
                    }
                } else {
                    canvas.drawText(s, x, y, mPaint);
                }
                // The advance uses the unconverted character's width, the same measure
                // getNextLines used to wrap the line.
                x += mPaint.measureText(s) + charSpace; // 加上间距，让字体有空格
                i++;
            }
        }
        mBookPageWidget.postInvalidate();
    }

    /**
     * At index 0 this only sets m_isfirstPage for the caller. Otherwise the current bitmap gets
     * the page being left and the next bitmap gets the earlier page, found at index minus one
     * because loadPageList keeps each index equal to its list position.
     */
    public void prePage() {
        if (this.currentPage.getPageIndex() <= 0) {
            this.m_isfirstPage = true;
        } else {
            this.m_isfirstPage = false;
            cancelPage = currentPage;
            onDraw(this.mBookPageWidget.getCurPage(), this.currentPage.getLines());
            this.currentPage = (XiaoTRPage)this.pageList.get(this.currentPage.getPageIndex() - 1);
            onDraw(this.mBookPageWidget.getNextPage(), this.currentPage.getLines());
        }
    }

    /**
     * Mirror of prePage: on the last page it only sets m_islastPage; otherwise the following page
     * goes onto the next bitmap.
     */
    public void nextPage() {
        if (this.currentPage.getPageIndex() >= this.pageList.size() - 1) {
            this.m_islastPage = true;
        } else {
            this.m_islastPage = false;
            cancelPage = currentPage;
            onDraw(this.mBookPageWidget.getCurPage(), this.currentPage.getLines());
            this.currentPage = (XiaoTRPage)this.pageList.get(this.currentPage.getPageIndex() + 1);
            onDraw(this.mBookPageWidget.getNextPage(), this.currentPage.getLines());
        }
    }

    /**
     * Only swaps the field back; nothing is redrawn.
     */
    public void cancelPage() {
        this.currentPage = cancelPage;
    }

    /**
     * Marks the chapter as opening and clears both bitmaps to the bare background; it needs an
     * attached widget.
     */
    public void loadChapter() {
        mStatus = Status.OPENING;
        this.drawStatus(mBookPageWidget.getCurPage());
        this.drawStatus(mBookPageWidget.getNextPage());
    }

    /**
     * pos is a text position handed to findPage, and a negative value selects the last page.
     */
    public void openChapter(Map bookSource, long pos) {
        // A null or empty source fails at once and leaves the existing pages and current page
        // untouched.
        if (bookSource == null || bookSource.size() == 0) {
            mStatus = Status.FAIL;//打开失败
            Toast.makeText(mContext, "打开章节失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            mXiaoChapterUtil.openChapter(bookSource);
            // The whole chapter is paginated up front, so page turns later only index into
            // pageList.
            loadPageList();
            currentPage = findPage(pos);
            mStatus = Status.FINISH;//加载完成
            // With no widget attached, the page is still chosen and can be drawn later through
            // currentPage().
            if (mBookPageWidget != null) {
                currentPage();
            }
            Log.e("mStatus", "FINISH");
        } catch (Exception e) {
            e.printStackTrace();
            mStatus = Status.FAIL;//打开失败
            Toast.makeText(mContext, "打开章节失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The argument goes straight to findPage as a text position, unscaled, so a negative value
     * shows the last page.
     */
    public void changeProgress(long percent) {
        try {
            currentPage = findPage(percent);
            if (mBookPageWidget != null) {
                currentPage();
            }
        } catch (Exception e) {
            mStatus = Status.FAIL;//打开失败
            this.drawStatus(mBookPageWidget.getCurPage());
            this.drawStatus(mBookPageWidget.getNextPage());
            Toast.makeText(mContext, "打开章节失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Begin and end positions of the shown page, or {0, 0} when no page is set.
     */
    public long[] getBeginEnd() {
        long[] beginEnd = new long[2];
        if (currentPage != null) {
            beginEnd[0] = currentPage.getBegin();
            beginEnd[1] = currentPage.getEnd();
        } else {
            beginEnd = new long[]{0, 0};
        }
        return beginEnd;
    }

    /**
     * Pages are chained from position 0, each starting after the previous end, until a page's end
     * reaches getChapterLen(); at least one page is always added. Each pageIndex equals the page's
     * list position.
     */
    private void loadPageList() {
        pageList.clear();
        XiaoTRPage page = getPageForBegin(0);
        page.setPageIndex(0);
        int index = 1;
        while (true) {
            pageList.add(page);
            if (page.getEnd() < mXiaoChapterUtil.getChapterLen()) {
                page = getNextPage(page);
                page.setPageIndex(index);
                index++;
            } else {
                break;
            }
        }
    }

    /**
     * Every page is checked and the last one whose begin..end range holds pos wins. When none
     * matches, a new empty XiaoTRPage is returned rather than null.
     */
    private XiaoTRPage findPage(long pos) {
        XiaoTRPage page = new XiaoTRPage();
        if (this.pageList == null) {
            return page;
        } else if (pos < 0) {//<0时，显示最后一页
            return pageList.get(pageList.size() - 1);
        } else {
            for (int i = 0; i < pageList.size(); i++) {
                if (pos >= pageList.get(i).getBegin() && pos <= pageList.get(i).getEnd()) {
                    page = pageList.get(i);
                }
            }
            return page;
        }
    }

    /**
     * The reader is set to the previous end and the new page begins at end + 1, the same
     * convention getPageForBegin uses with begin - 1.
     */
    public XiaoTRPage getNextPage(XiaoTRPage page) {
        mXiaoChapterUtil.setPos((int) page.getEnd());       //从当前页最后一个字符处继续读取
        XiaoTRPage nextPage = new XiaoTRPage();
        nextPage.setBegin(page.getEnd() + 1);
        nextPage.setLines(getNextLines());
        nextPage.setEnd(mXiaoChapterUtil.getPos());
        return nextPage;
    }

    /**
     * Reads backwards from the current page's begin: the end is taken as position - 1 before
     * getPreLines moves the reader, and the begin is wherever getPreLines leaves it.
     */
    public XiaoTRPage getPrePage() {
        mXiaoChapterUtil.setPos((int) currentPage.getBegin());
        XiaoTRPage prePage = new XiaoTRPage();
        prePage.setEnd(mXiaoChapterUtil.getPos() - 1);
        prePage.setLines(getPreLines());
        prePage.setBegin(mXiaoChapterUtil.getPos());                        // 先设置pos，再获取lines不能被调换
        return prePage;
    }

    /**
     * Sets the reader one before begin, matching getNextPage, which sets it to the previous page's
     * end when the new page begins one after that end.
     */
    public XiaoTRPage getPageForBegin(long begin) {
        XiaoTRPage page = new XiaoTRPage();
        page.setBegin(begin);
        mXiaoChapterUtil.setPos(begin - 1);
        page.setLines(getNextLines());
        page.setEnd(mXiaoChapterUtil.getPos());
        return page;
    }

    /**
     * Returns "" when no page is set.
     */
    public String getPageText() {
        return currentPage != null ? currentPage.getLineToString() : "";
    }

    /**
     * Fills at most mLineCount lines from the reader's position and leaves the reader at the last
     * character used, which callers store as the page end.
     */
    public List<String> getNextLines() {
        List<String> lines = new ArrayList<>();
        String line = "";
        float width = 0;
        pageContent.delete(0, pageContent.length());  //清空StringBuffer
        // The loop tests for a next character with getNextChar(true) against -1 before taking it
        // with getNextChar(false).
        while (mXiaoChapterUtil.getNextChar(true) != -1) {//检查下一个字符是否存在
            char ch = (char) mXiaoChapterUtil.getNextChar(false);
            // A "\r\n" pair consumes both characters and ends the line; a lone "\r" falls through
            // and is treated as an ordinary character.
            if ((ch + "").equals("\r") && (((char) mXiaoChapterUtil.getNextChar(true)) + "").equals("\n")) {
                ch = (char) mXiaoChapterUtil.getNextChar(false);                //跳过\n
                pageContent.append("\r\n");
                // Empty lines are not added, so blank lines in the text produce no blank rows and
                // do not count toward mLineCount.
                if (!line.isEmpty()) {                                          //换行符结束当前行
                    lines.add(line);
                    line = "";
                    if (lines.size() == mLineCount) {
                        break;
                    } else {
                        width = 0;
                    }
                }
            } else {
                pageContent.append(ch);
                float charSize = mPaint.measureText(ch + "") + charSpace;     //单个字符宽度加字间距
                width += charSize;                                            //当前行的累计宽度
                // The character that overflows starts the next line with its own width. For
                // example, at 990 px used of 1000, a 50 px character pushes the total to 1040, so
                // the line is closed and the next line starts at 50.
                if (width > mVisibleWidth) {
                    lines.add(line);//超出可见宽度时换行
                    line = ch + "";
                    width = charSize;
                } else {
                    line = line + ch;
                }
            }
            // When the page fills with text pending, that pending line holds only the single
            // character that overflowed, so stepping back one position hands exactly that
            // character to the next page.
            if (lines.size() == mLineCount) {     //页已满
                if (!line.isEmpty()) {
                    mXiaoChapterUtil.setPos(mXiaoChapterUtil.getPos() - 1);//退回未放入本页的字符
                }
                break;
            }
        }
        if (!line.isEmpty() && lines.size() < mLineCount) //文本末尾行数不足时加入最后一行
            lines.add(line);
        return lines;
    }

    /**
     * Builds the page that ends just before the reader's position by pulling whole raw rows
     * backwards until they wrap into at least mLineCount lines, then trims the surplus from the
     * front.
     */
    public List<String> getPreLines() {
        List<String> lines = new ArrayList<>();
        pageContent.delete(0, pageContent.length());  //清空StringBuffer
        char[] rowChars = mXiaoChapterUtil.getPreLine();
        while (rowChars != null) {
            // Each row is prepended with a "\r\n" in front of it, so pageContent reads in text
            // order.
            pageContent.insert(0, rowChars);
            pageContent.insert(0, "\r\n");
            List<String> rowLines = new ArrayList<>();
            String line = "";
            float width = 0;
            // Same wrapping rule as getNextLines, applied to one row at a time.
            for (int i = 0; i < rowChars.length; i++) {
                char ch = rowChars[i];
                float charSize = mPaint.measureText(ch + "") + charSpace;
                width += charSize;
                if (width > mVisibleWidth) {
                    rowLines.add(line);
                    line = ch + "";
                    width = charSize;
                } else {
                    line = line + ch;
                }
            }
            if (!line.isEmpty())
                rowLines.add(line);
            lines.addAll(0, rowLines);  //左侧开始插入
            // Fetching stops at the first row that reaches the count, so any surplus lines all
            // come from the earliest row fetched.
            if (lines.size() < mLineCount) {
                rowChars = mXiaoChapterUtil.getPreLine();
            } else {
                break;
            }
        }
        List<String> newLines = new ArrayList<>();
        int subLen = 0;
        // For example, with mLineCount 20 and 23 lines whose first 3 hold 40 characters, the last
        // 20 are kept and subLen is 40.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (newLines.size() < mLineCount) {
                newLines.add(0, lines.get(i));  //从最后一行往前保留一页的行数
            } else {
                subLen += lines.get(i).length();  //多余行的字符数
            }
        }
        if (subLen > 0) {
            // Removes the dropped characters plus the "\r\n" inserted before that row.
            pageContent.delete(0, subLen + 2);
            // The reader moves forward past the dropped text so the caller records the page begin
            // after it. The extra 2 for the line break is skipped when the position is 0; for the
            // example above, it moves 42 positions.
            if (mXiaoChapterUtil.getPos() > 0) {
                mXiaoChapterUtil.setPos(mXiaoChapterUtil.getPos() + subLen + 2);
            } else {
                mXiaoChapterUtil.setPos(mXiaoChapterUtil.getPos() + subLen);
            }
        }
        return newLines;
    }

    /**
     * The same page goes onto both bitmaps; with no page set, only the background is drawn.
     */
    public void currentPage() {
        if (currentPage == null) {
            this.onDraw(this.mBookPageWidget.getCurPage(), new ArrayList<>());
            this.onDraw(this.mBookPageWidget.getNextPage(), new ArrayList<>());
        } else {
            this.onDraw(this.mBookPageWidget.getCurPage(), this.currentPage.getLines());
            this.onDraw(this.mBookPageWidget.getNextPage(), this.currentPage.getLines());
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isFontF() {
        return isFontF;
    }

    /**
     * Saves the inverse as the simplified setting; the new flag is used at the next draw.
     */
    public void setFontF(boolean fontF) {
        isFontF = fontF;
        xiaoConfig.setSimplified(!fontF);
    }

    /**
     * Does nothing until a page is shown.
     */
    public void changeTextSettings(String typeface, float fontSize, int textColor, float lineSpace, float charSpace, int pageMode, boolean isFontF) {
        if (currentPage == null) {
            return;
        }
        // Only these four values change character widths or the line count, so only they trigger
        // repagination; the typeface is compared by reference with the one the config returns for
        // the name.
        if (this.m_fontSize != fontSize
                || this.lineSpace != lineSpace
                || this.charSpace != charSpace
                || this.typeface != xiaoConfig.getTypeface(typeface)) {
            this.m_fontSize = fontSize;
            this.lineSpace = lineSpace;
            this.charSpace = charSpace;
            this.typeface = xiaoConfig.getTypeface(typeface);
            mPaint.setTextSize(fontSize);
            // 配置存储到本地
            xiaoConfig.setFontSize(fontSize);
            xiaoConfig.setCharSpace(charSpace);
            xiaoConfig.setLineSpace(lineSpace);
            mPaint.setTypeface(this.typeface);
            calculateLineCount();
            measureMarginWidth();
            // Repaginates, then reselects the page holding the old begin so the reader stays at
            // the same text even though page boundaries moved.
            loadPageList();
            currentPage = findPage(currentPage.getBegin());
        }
        // Colour and character conversion do not change the layout, so they are applied and saved
        // on every call.
        this.isFontF = isFontF;
        this.m_textColor = textColor;
        mPaint.setColor(m_textColor);
        mPaint.setTypeface(this.typeface);
        mTipPaint.setColor(m_textColor);
        xiaoConfig.setFontColor(m_textColor);
        // 配置存储到本地
        xiaoConfig.setTypeface(typeface);
        xiaoConfig.setSimplified(!isFontF);
        // 改变翻页模式
        setPageMode(pageMode);
        currentPage();
    }

    // 修改背景模式的方法
    public void changeBgSettings(int bgType, int textColor) {
        // Replaces the background and the widget colour, then sets both paints' colour so the
        // redraw below uses the new text colour.
        setBookBg(bgType);
        // 改变字体颜色
        setM_textColor(textColor);
        // 配置存储到本地
        xiaoConfig.setBgType(bgType);
        xiaoConfig.setFontColor(textColor);
        currentPage();
    }

    /**
     * A type of 0 selects the paper drawable; any other value is used as a colour resource ID.
     */
    public void setBookBg(int type) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The old background is recycled here and replaced at the end of this method, before any
        // later draw reads it.
        if (getBgBitmap() != null) {
            getBgBitmap().recycle();
        }
        if (type == 0) {        // 默认纸张背景
            // The decoded paper replaces the blank bitmap; copy() gives a mutable ARGB_8888 bitmap
            // of it.
            bitmap = XiaoBitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.xiao_paper, mWidth, mHeight).copy(Bitmap.Config.ARGB_8888, true);
            // type is reused to carry the resolved colour passed to the widget.
            type = mContext.getResources().getColor(R.color.read_bg_default);
        } else {
            type = mContext.getResources().getColor(type);
            canvas.drawColor(type);
        }
        setBookPageBg(type);
        setBgBitmap(bitmap);
    }

    // 设置背景（默认样版）
    public void setBookPageBg(int bg) {
        if (this.mBookPageWidget != null) { // 可能为null
            this.mBookPageWidget.setBgColor(bg);
        }
    }

    /**
     * true selects the night colours; false goes back to the paper background and the default
     * colours.
     */
    public void changeDayOrNight(Boolean dayOrNight) {
        if (dayOrNight) {    //夜间模式
            setBookBg(R.color.read_bg_night);
            setBookPageBg(mContext.getResources().getColor(R.color.read_bg_night));
            setM_textColor(mContext.getResources().getColor(R.color.read_font_night));
        } else {
            setBookBg(0); // 默认样版
            setBookPageBg(mContext.getResources().getColor(R.color.read_bg_default));
            setM_textColor(mContext.getResources().getColor(R.color.read_font_default));
        }
        currentPage();
    }

    /**
     * Detaches the widget and drops the page references; pageList and the static statuses stay,
     * and setPageWidget must run again before drawing.
     */
    public void clear() {
        this.mBookPageWidget = null;
        this.cancelPage = null;
        this.currentPage = null;
    }

    /**
     * Returns null until createPageFactory has run once.
     */
    public static synchronized XiaoPageFactory getInstance() {
        return xiaoPageFactory;
    }

    public static Status getStatus() {
        return mStatus;
    }

    public XiaoTRPage getCurrentPage() {
        return currentPage;
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }

    public void setBgBitmap(Bitmap BG) {
        m_book_bg = BG;
    }

    public Bitmap getBgBitmap() {
        return m_book_bg;
    }

    public void setM_textColor(int m_textColor) {
        this.m_textColor = m_textColor;
        // The paints draw the text, so they take the colour at once.
        mPaint.setColor(m_textColor);
        mTipPaint.setColor(m_textColor);
    }

    public int getTextColor() {
        return m_textColor;
    }

    public float getFontSize() {
        return m_fontSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getCharSpace() {
        return charSpace;
    }

    public float getMarginHeight() {
        return marginHeight;
    }

    public float getMarginWidth() {
        return marginWidth;
    }

    public float getMeasureMarginWidth() {
        return measureMarginWidth;
    }

    public static XiaoPageFactory.AutoReadStatus getReadStatus() {
        return readStatus;
    }

    public static void setReadStatus(XiaoPageFactory.AutoReadStatus status) {
        readStatus = status;
    }

    public void setPageWidget(XiaoPageView mBookPageWidget) {
        this.mBookPageWidget = mBookPageWidget;
    }

    /**
     * Ignored when no widget is attached.
     */
    public void setPageMode(int pageMode) {
        if (this.mBookPageWidget != null) {
            mBookPageWidget.setPageMode(pageMode);
        }
    }

    /**
     * Returns 0 when no widget is attached.
     */
    public int getPageMode() {
        if (this.mBookPageWidget != null) {
            return this.mBookPageWidget.getPageMode();
        } else {
            return 0;
        }
    }

    public static XiaoPageFactory.SpeakStatus getSpeakStatus() {
        return speakStatus;
    }

    public static void setSpeakStatus(XiaoPageFactory.SpeakStatus status) {
        speakStatus = status;
    }

    public StringBuffer getPageContent() {
        return pageContent;
    }

    public int getmHeight() {
        return mHeight;
    }

    public int getmWidth() {
        return mWidth;
    }

    /**
     * XiaoReadDialog checks for PAUSE when it is dismissed.
     */
    public static enum AutoReadStatus {
        RUNNING,
        PAUSE,
        MANUAL;

        private AutoReadStatus() {
        }
    }

    /**
     * Held in the static mStatus: set by loadChapter, openChapter and changeProgress.
     */
    public static enum Status {
        OPENING,
        FINISH,
        FAIL;

    }

    public static enum SpeakStatus {
        SPEAK,
        NONE,
        PAUSE;

        private SpeakStatus() {
        }
    }
}
