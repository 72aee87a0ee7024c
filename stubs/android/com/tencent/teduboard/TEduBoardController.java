/*
 * Stand-in for Tencent's interactive whiteboard SDK (TEduBoard), a whiteboard service and renderer
 * that is not served: it keeps the boards, files and settings the calls make and answers the
 * callbacks registered with addCallback, posted to the main thread in the order the calls were made
 * (a call's own state change is visible to its caller at once). It renders nothing
 * (getBoardRenderView() is a plain View), syncs nothing with other users, and "transcodes" a
 * document by counting the pages it can see in the file: PDF page objects, the page or slide count
 * an Office Open XML file records, one page for any other readable file.
 */
package com.tencent.teduboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the whiteboard as a list of files, each an ordered list of pages with its own page index,
 * plus a current file. init and reset rebuild it through resetContent with the default file first;
 * since that file can't be deleted, deleteFile can fall back to mFiles.get(0). The page and file
 * methods return early before init. Each change posts Notice runnables that capture mGeneration
 * when they are made. init and uninit raise that counter, so notices still queued from before are
 * dropped when they run. Delivery walks a copy of mCallbacks, so a callback may remove itself.
 * addImageElement, setBackgroundImage and clear snapshot the current page before and after as
 * PageState. record keeps the edit only if the page changed, and then empties the redo stack. undo
 * and redo reapply those snapshots. Deleting a page or a file drops every edit made on its pages.
 * onTEBUndoStatusChanged and onTEBRedoStatusChanged are posted only when the flag differs from the
 * value last sent.
 */
public class TEduBoardController {

    /** Id and title of the file every board starts with; it can't be deleted. */
    private static final String DEFAULT_FILE_ID = "#DEFAULT";

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardColor {
        public int red;
        public int green;
        public int blue;
        public int alpha;

        public TEduBoardColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        /** From an Android colour int (0xAARRGGBB). */
        public TEduBoardColor(int color) {
            this((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, (color >>> 24) & 0xff);
        }
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor brushColor = new TEduBoardColor(255, 0, 0, 255);
        public float smoothLevel = 0.1f;
        public String ratio = "16:9";
        public int toolType = 1;
        public boolean drawEnable = true;
        public int contentFitMode = 0;
    }

    public static class TEduBoardFileInfo {
        public String fileId;
        public String title;
        public int pageIndex;
        public int pageCount;
    }

    public static class TEduBoardTranscodeConfig {
        public boolean isStaticPPT;
        public String minResolution;
        public String thumbnailResolution;
    }

    public static class TEduBoardTranscodeFileResult {
        public int progress;
        public int pages;
        public String title;
        public String url;
        public String resolution;
    }

    public interface TEduBoardCallback {
        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBImageStatusChanged(String boardId, String url, int status);

        void onTEBAddBoard(List<String> boardIds, String fileId);

        void onTEBDeleteBoard(List<String> boardIds, String fileId);

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBGotoStep(int currentStep, int totalStep);

        void onTEBRectSelected();

        void onTEBRefresh();

        void onTEBDeleteFile(String fileId);

        void onTEBSwitchFile(String fileId);

        void onTEBAddTranscodeFile(String fileId);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed, float percent);

        void onTEBFileUploadStatus(String path, int status, int errorCode, String errorMsg);

        void onTEBFileTranscodeProgress(String path, String errorCode, String errorMsg, TEduBoardTranscodeFileResult result);

        void onTEBH5FileStatusChanged(String fileId, int status);

        void onTEBAddImagesFile(String fileId);

        void onTEBVideoStatusChanged(String fileId, int status, float progress, float duration);

        void onTEBSnapshot(String path, int code, String msg);

        void onTEBH5PPTStatusChanged(int status, String fileId, String describeMsg);

        void onTEBSetBackgroundImage(String url);

        void onTEBAddImageElement(String url);

        void onTEBAddElement(String elementId, String url);

        void onTEBBackgroundH5StatusChanged(String boardId, String url, int status);
    }

    /** One page: its id, background and the image elements put on it. */
    private static class Board {
        final String id;
        final List<String> elements = new ArrayList<>();
        String background;
        int backgroundMode;

        Board(String id) {
            this.id = id;
        }
    }

    /** A file of pages: the default one or a transcoded document. */
    private static class BoardFile {
        final String id;
        final String title;
        final List<Board> boards = new ArrayList<>();
        final List<String> thumbnails = new ArrayList<>();
        int pageIndex;

        BoardFile(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /** What one page looked like, before or after an edit. */
    private static class PageState {
        final List<String> elements;
        final String background;
        final int backgroundMode;

        PageState(Board board) {
            elements = new ArrayList<>(board.elements);
            background = board.background;
            backgroundMode = board.backgroundMode;
        }

        void applyTo(Board board) {
            board.elements.clear();
            board.elements.addAll(elements);
            board.background = background;
            board.backgroundMode = backgroundMode;
        }

        boolean sameAs(PageState other) {
            return elements.equals(other.elements) && backgroundMode == other.backgroundMode
                    && (background == null ? other.background == null : background.equals(other.background));
        }
    }

    /** An edit that can be undone and redone. */
    private static class Edit {
        final Board board;
        final PageState before;
        final PageState after;

        Edit(Board board, PageState before, PageState after) {
            this.board = board;
            this.before = before;
            this.after = after;
        }
    }

    /** A callback to every registered callback, dropped if the board was (un)initialised since. */
    private abstract class Notice implements Runnable {
        private final int mGen = mGeneration;

        @Override
        public void run() {
            if (mGen != mGeneration) {
                return;
            }
            for (TEduBoardCallback callback : new ArrayList<>(mCallbacks)) {
                tell(callback);
            }
        }

        abstract void tell(TEduBoardCallback callback);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final View mRenderView;
    private final List<TEduBoardCallback> mCallbacks = new ArrayList<>();

    private boolean mInited;
    private int mGeneration;
    private TEduBoardAuthParam mAuthParam;
    private int mClassId;

    private int mToolType;
    private TEduBoardColor mBrushColor;
    private TEduBoardColor mTextColor;
    private int mBrushThin;
    private float mSmoothLevel;
    private String mBoardRatio;
    private int mBoardScale;
    private boolean mDrawEnable;
    private int mContentFitMode;

    private final List<BoardFile> mFiles = new ArrayList<>();
    private BoardFile mCurrentFile;
    private int mNextId;
    private final LinkedList<Edit> mUndo = new LinkedList<>();
    private final LinkedList<Edit> mRedo = new LinkedList<>();
    private boolean mToldCanUndo;
    private boolean mToldCanRedo;

    public TEduBoardController(Context context) {
        mRenderView = new View(context);
    }

    public void addCallback(TEduBoardCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(TEduBoardCallback callback) {
        mCallbacks.remove(callback);
    }

    public View getBoardRenderView() {
        return mRenderView;
    }

    /** Starts (again) with one default file of one board; then onTEBInit and the sync completion. */
    public void init(TEduBoardAuthParam authParam, int classId, TEduBoardInitParam initParam) {
        TEduBoardInitParam param = initParam != null ? initParam : new TEduBoardInitParam();
        mAuthParam = authParam;
        mClassId = classId;
        mToolType = param.toolType;
        mBrushColor = param.brushColor;
        mTextColor = param.brushColor;
        mSmoothLevel = param.smoothLevel;
        mBoardRatio = param.ratio;
        mDrawEnable = param.drawEnable;
        mContentFitMode = param.contentFitMode;
        mBrushThin = 100;
        mBoardScale = 100;
        mGeneration++;
        mInited = true;
        mToldCanUndo = false;
        mToldCanRedo = false;
        resetContent();
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBInit();
            }
        });
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBHistroyDataSyncCompleted();
            }
        });
    }

    /** Drops every board and file; callbacks not yet delivered are dropped too. */
    public void uninit() {
        mInited = false;
        mGeneration++;
        mFiles.clear();
        mCurrentFile = null;
        mUndo.clear();
        mRedo.clear();
        mToldCanUndo = false;
        mToldCanRedo = false;
    }

    /** Back to one default file of one empty board, with nothing to undo or redo. */
    public void reset() {
        if (!mInited) {
            return;
        }
        String oldFile = mCurrentFile.id;
        String oldBoard = getCurrentBoard();
        resetContent();
        if (!DEFAULT_FILE_ID.equals(oldFile)) {
            final String fileId = mCurrentFile.id;
            post(new Notice() {
                @Override
                void tell(TEduBoardCallback callback) {
                    callback.onTEBSwitchFile(fileId);
                }
            });
        }
        if (!getCurrentBoard().equals(oldBoard)) {
            noticeGoto(mCurrentFile);
        }
    }

    public void setBoardRatio(String ratio) {
        mBoardRatio = ratio;
    }

    public void setBoardScale(int scale) {
        mBoardScale = scale;
    }

    public void setToolType(int type) {
        mToolType = type;
    }

    public int getToolType() {
        return mToolType;
    }

    public void setBrushThin(int thin) {
        mBrushThin = thin;
    }

    public void setBrushColor(TEduBoardColor color) {
        mBrushColor = color;
    }

    public TEduBoardColor getBrushColor() {
        return mBrushColor;
    }

    public void setTextColor(TEduBoardColor color) {
        mTextColor = color;
    }

    public void setDrawEnable(boolean enable) {
        mDrawEnable = enable;
    }

    /** Adds a page (with url as its background, if any) at the end of the current file, and goes to it. */
    public String addBoard(String url) {
        if (!mInited) {
            return null;
        }
        BoardFile file = mCurrentFile;
        mNextId++;
        Board board = new Board(DEFAULT_FILE_ID.equals(file.id) ? DEFAULT_FILE_ID + "_" + mNextId : file.id + "#" + mNextId);
        if (url != null && url.length() > 0) {
            board.background = url;
        }
        file.boards.add(board);
        final String fileId = file.id;
        final List<String> added = Collections.singletonList(board.id);
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBAddBoard(new ArrayList<>(added), fileId);
            }
        });
        file.pageIndex = file.boards.size() - 1;
        noticeGoto(file);
        return board.id;
    }

    /** Deletes a page of the current file (the current page if boardId is empty); the last page stays. */
    public void deleteBoard(String boardId) {
        if (!mInited) {
            return;
        }
        BoardFile file = mCurrentFile;
        int index = boardId == null || boardId.length() == 0 ? file.pageIndex : indexOf(file, boardId);
        if (index < 0 || file.boards.size() < 2) {
            return;
        }
        Board removed = file.boards.remove(index);
        dropEdits(removed);
        final String fileId = file.id;
        final List<String> deleted = Collections.singletonList(removed.id);
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBDeleteBoard(new ArrayList<>(deleted), fileId);
            }
        });
        if (index < file.pageIndex) {
            file.pageIndex--;
        } else if (index == file.pageIndex) {
            file.pageIndex = Math.min(index, file.boards.size() - 1);
            noticeGoto(file);
        }
        noticeUndoRedo();
    }

    /** Every page id, file by file. */
    public List<String> getBoardList() {
        List<String> list = new ArrayList<>();
        for (BoardFile file : mFiles) {
            for (Board board : file.boards) {
                list.add(board.id);
            }
        }
        return list;
    }

    public String getCurrentBoard() {
        return mCurrentFile == null ? null : mCurrentFile.boards.get(mCurrentFile.pageIndex).id;
    }

    public String getCurrentFile() {
        return mCurrentFile == null ? null : mCurrentFile.id;
    }

    public void gotoBoard(String boardId) {
        if (!mInited) {
            return;
        }
        for (BoardFile file : mFiles) {
            int index = indexOf(file, boardId);
            if (index >= 0) {
                file.pageIndex = index;
                if (file != mCurrentFile) {
                    showFile(file);
                } else {
                    noticeGoto(file);
                }
                return;
            }
        }
    }

    /** The page before the current one in the current file; nothing on the first page. */
    public void prevBoard() {
        if (mInited && mCurrentFile.pageIndex > 0) {
            mCurrentFile.pageIndex--;
            noticeGoto(mCurrentFile);
        }
    }

    /** The page after the current one in the current file; nothing on the last page. */
    public void nextBoard() {
        if (mInited && mCurrentFile.pageIndex < mCurrentFile.boards.size() - 1) {
            mCurrentFile.pageIndex++;
            noticeGoto(mCurrentFile);
        }
    }

    public List<TEduBoardFileInfo> getFileInfoList() {
        List<TEduBoardFileInfo> list = new ArrayList<>();
        for (BoardFile file : mFiles) {
            list.add(info(file));
        }
        return list;
    }

    public TEduBoardFileInfo getFileInfo(String fileId) {
        BoardFile file = findFile(fileId);
        return file == null ? null : info(file);
    }

    public void switchFile(String fileId) {
        BoardFile file = findFile(fileId);
        if (mInited && file != null && file != mCurrentFile) {
            showFile(file);
        }
    }

    /** Deletes a transcoded file; the default file stays. Deleting the current one shows the default file. */
    public void deleteFile(String fileId) {
        final BoardFile file = findFile(fileId);
        if (!mInited || file == null || DEFAULT_FILE_ID.equals(file.id)) {
            return;
        }
        mFiles.remove(file);
        for (Board board : file.boards) {
            dropEdits(board);
        }
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBDeleteFile(file.id);
            }
        });
        if (file == mCurrentFile) {
            showFile(mFiles.get(0));
        }
        noticeUndoRedo();
    }

    /** One entry per page of a transcoded file; none for the default file or an unknown one. */
    public List<String> getThumbnailImages(String fileId) {
        BoardFile file = findFile(fileId);
        return file == null ? new ArrayList<String>() : new ArrayList<>(file.thumbnails);
    }

    public void addImageElement(final String url) {
        if (!mInited || url == null || url.length() == 0) {
            return;
        }
        Board board = currentBoard();
        PageState before = new PageState(board);
        board.elements.add(url);
        record(board, before);
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBAddImageElement(url);
            }
        });
    }

    public void setBackgroundImage(final String url, int mode) {
        if (!mInited) {
            return;
        }
        Board board = currentBoard();
        PageState before = new PageState(board);
        board.background = url;
        board.backgroundMode = mode;
        record(board, before);
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBSetBackgroundImage(url);
            }
        });
    }

    /** Clears the current page's elements, and its background too if clearBackground. */
    public void clear(boolean clearBackground) {
        if (!mInited) {
            return;
        }
        Board board = currentBoard();
        PageState before = new PageState(board);
        board.elements.clear();
        if (clearBackground) {
            board.background = null;
        }
        record(board, before);
    }

    public void undo() {
        if (!mInited || mUndo.isEmpty()) {
            return;
        }
        Edit edit = mUndo.pop();
        edit.before.applyTo(edit.board);
        mRedo.push(edit);
        noticeUndoRedo();
    }

    public void redo() {
        if (!mInited || mRedo.isEmpty()) {
            return;
        }
        Edit edit = mRedo.pop();
        edit.after.applyTo(edit.board);
        mUndo.push(edit);
        noticeUndoRedo();
    }

    /**
     * Reads the document at path and reports it through onTEBFileTranscodeProgress: progress 100
     * with its page count, or an error code and message when it can't be read.
     */
    public void applyFileTranscode(final String path, TEduBoardTranscodeConfig config) {
        if (!mInited) {
            return;
        }
        File file = new File(path);
        final TEduBoardTranscodeFileResult result = new TEduBoardTranscodeFileResult();
        result.title = file.getName();
        result.url = "file://" + file.getAbsolutePath();
        result.resolution = config == null ? null : config.minResolution;
        int pages = countPages(file);
        final String errorCode;
        final String errorMsg;
        if (pages > 0) {
            result.pages = pages;
            result.progress = 100;
            errorCode = "";
            errorMsg = "";
        } else {
            errorCode = "-1";
            errorMsg = "cannot read document " + path;
        }
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBFileTranscodeProgress(path, errorCode, errorMsg, result);
            }
        });
    }

    /** Adds a transcoded document as a file of result.pages pages; shows it if needSwitch. */
    public String addTranscodeFile(TEduBoardTranscodeFileResult result, boolean needSwitch) {
        if (!mInited || result == null || result.pages <= 0) {
            return null;
        }
        mNextId++;
        final BoardFile file = new BoardFile("TEduBoardFile_" + mNextId, result.title);
        for (int page = 1; page <= result.pages; page++) {
            file.boards.add(new Board(file.id + "#" + page));
            file.thumbnails.add(result.url + "#page=" + page);
        }
        mFiles.add(file);
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBAddTranscodeFile(file.id);
            }
        });
        if (needSwitch) {
            showFile(file);
        }
        return file.id;
    }

    private void post(Notice notice) {
        mMainHandler.post(notice);
    }

    private void resetContent() {
        mFiles.clear();
        BoardFile file = new BoardFile(DEFAULT_FILE_ID, DEFAULT_FILE_ID);
        file.boards.add(new Board(DEFAULT_FILE_ID));
        mFiles.add(file);
        mCurrentFile = file;
        mUndo.clear();
        mRedo.clear();
        noticeUndoRedo();
    }

    private Board currentBoard() {
        return mCurrentFile.boards.get(mCurrentFile.pageIndex);
    }

    private BoardFile findFile(String fileId) {
        for (BoardFile file : mFiles) {
            if (file.id.equals(fileId)) {
                return file;
            }
        }
        return null;
    }

    private static int indexOf(BoardFile file, String boardId) {
        for (int i = 0; i < file.boards.size(); i++) {
            if (file.boards.get(i).id.equals(boardId)) {
                return i;
            }
        }
        return -1;
    }

    private static TEduBoardFileInfo info(BoardFile file) {
        TEduBoardFileInfo info = new TEduBoardFileInfo();
        info.fileId = file.id;
        info.title = file.title;
        info.pageIndex = file.pageIndex;
        info.pageCount = file.boards.size();
        return info;
    }

    private void showFile(BoardFile file) {
        mCurrentFile = file;
        final String fileId = file.id;
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBSwitchFile(fileId);
            }
        });
        noticeGoto(file);
    }

    private void noticeGoto(BoardFile file) {
        final String fileId = file.id;
        final String boardId = file.boards.get(file.pageIndex).id;
        post(new Notice() {
            @Override
            void tell(TEduBoardCallback callback) {
                callback.onTEBGotoBoard(boardId, fileId);
            }
        });
    }

    private void record(Board board, PageState before) {
        PageState after = new PageState(board);
        if (after.sameAs(before)) {
            return;
        }
        mUndo.push(new Edit(board, before, after));
        mRedo.clear();
        noticeUndoRedo();
    }

    private void dropEdits(Board board) {
        dropEdits(mUndo, board);
        dropEdits(mRedo, board);
    }

    private static void dropEdits(List<Edit> stack, Board board) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).board == board) {
                stack.remove(i);
            }
        }
    }

    /** Tells the callbacks when undo or redo becomes possible or impossible. */
    private void noticeUndoRedo() {
        final boolean canUndo = !mUndo.isEmpty();
        final boolean canRedo = !mRedo.isEmpty();
        if (canUndo != mToldCanUndo) {
            mToldCanUndo = canUndo;
            post(new Notice() {
                @Override
                void tell(TEduBoardCallback callback) {
                    callback.onTEBUndoStatusChanged(canUndo);
                }
            });
        }
        if (canRedo != mToldCanRedo) {
            mToldCanRedo = canRedo;
            post(new Notice() {
                @Override
                void tell(TEduBoardCallback callback) {
                    callback.onTEBRedoStatusChanged(canRedo);
                }
            });
        }
    }

    /** Pages seen in the document, or 0 when it can't be read. */
    private static int countPages(File file) {
        if (!file.isFile()) {
            return 0;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        try {
            if (name.endsWith(".pdf")) {
                return countPdfPages(file);
            }
            if (name.endsWith(".pptx") || name.endsWith(".docx")) {
                return countOfficePages(file);
            }
            return file.canRead() ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Page objects, else the largest page count of a page tree, else 1 for a file that is a PDF. */
    private static int countPdfPages(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        String text;
        try {
            text = new String(readAll(in), "ISO-8859-1");
        } finally {
            in.close();
        }
        if (!text.startsWith("%PDF")) {
            return 0;
        }
        int pages = 0;
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return Math.max(pages, 1);
    }

    /** The page or slide count docProps/app.xml records, else the slides, else 1. */
    private static int countOfficePages(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            ZipEntry app = zip.getEntry("docProps/app.xml");
            if (app != null) {
                InputStream in = zip.getInputStream(app);
                String xml;
                try {
                    xml = new String(readAll(in), "UTF-8");
                } finally {
                    in.close();
                }
                Matcher count = Pattern.compile("<(?:\\w+:)?(?:Pages|Slides)>(\\d+)<").matcher(xml);
                if (count.find() && Integer.parseInt(count.group(1)) > 0) {
                    return Integer.parseInt(count.group(1));
                }
            }
            int slides = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (entries.nextElement().getName().matches("ppt/slides/slide\\d+\\.xml")) {
                    slides++;
                }
            }
            return Math.max(slides, 1);
        } finally {
            zip.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
