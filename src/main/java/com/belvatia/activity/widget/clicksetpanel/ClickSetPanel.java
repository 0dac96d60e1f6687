/*
 * Runs a click-to-place question. The stem HTML is rendered into a text view, with each input tag
 * turned into a numbered blank span, and the shuffled answer options are shown as tappable chips
 * in a flex box. Tapping a chip moves it into the first empty blank; tapping a placed chip sends
 * it back. Each move re-renders the stem, so every blank is as wide as its chip's text. After
 * layout, the span bounds are collected into slots, and each chip is placed over its slot with
 * translations. Slot text is compared with the sort-answer list in order to report completion,
 * mark results and choose the analysis shown below the stem.
 */
package com.belvatia.activity.widget.clicksetpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.belvatia.activity.AppLike;
import com.belvatia.activity.ExtensionsKt;
import com.belvatia.activity.data.model.course.NewQuestionListBean;
import com.belvatia.activity.data.model.tools.SubjectExerciseBean;
import com.belvatia.activity.extensions.ImageViewExtensionsKtKt;
import com.belvatia.activity.image.html.HtmlImageGetter;
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.activity.utils.ListUtils;
import com.belvatia.activity.utils.ScreenUtils;
import com.belvatia.activity.widget.ObservableScrollView;
import com.belvatia.activity.widget.analysis.Analysis;
import com.belvatia.activity.widget.analysis.AnalysisFactory;
import com.belvatia.activity.widget.richtext.SquareSpan;
import com.belvatia.xxb.composition.R;
import com.kniost.library.EnhancedHtml;
import com.kniost.library.HtmlConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * 排序
 */
public class ClickSetPanel extends ObservableScrollView {
    /**
     * Tag names the HTML tag handler strips (style) or replaces with a boxed label (audio).
     */
    private static final String STYLE = "style";
    private static final String AUDIO = "audio";
    private RelativeLayout container;
    private FlexboxLayout optionsBox;
    private TextView questionView;
    private TextView hintView;
    private LinearLayout imagesLayout;
    private ImageView stemImageView;
    private ImageView bodyImageView;
    private ImageView audioButton;
    /**
     * Blank spans found in the rendered stem, refreshed by each measureBlanks call.
     */
    private ClickNumberSpan[] blankSpans;
    private NewQuestionListBean.Question question;
    /**
     * One entry per blank, indexed by the span's blank index; an entry stays null until that blank
     * first reports its bounds, and its text view is null while the blank is empty.
     */
    private BlankSlot[] slots;
    /**
     * Option texts still in the option box; a text is removed when its chip is placed and appended
     * again when it returns.
     */
    private List<String> optionList;
    private CompleteListener completeListener;
    /**
     * Counts bounds callbacks in the current measuring pass, so work runs only once every blank
     * has reported.
     */
    private int layoutCount = 0;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private TextChangeWatcher textWatcher;
    private HtmlConfig htmlConfig;
    /**
     * Stored answers passed to setUserAnswer, in slot order; userAnswerSet says whether they
     * should still be applied.
     */
    private List<String> userAnswers;
    private boolean userAnswerSet;
    private boolean layoutComplete;
    /**
     * Mode 1 is the marking mode: restored answers are colored right or wrong and locked. Other
     * values keep restored chips movable and rebuild the option box.
     */
    private int mode = 1;
    private boolean isToExam = false;
    private Analysis analysisView;
    private View.OnClickListener analysisClickListener;
    /**
     * Pool searched by obtainOptionView before a new chip is inflated.
     */
    private final List<TextView> recycledViews = new ArrayList<>();
    private ObservableScrollView scrollView;
    public boolean checked = false;
    private boolean fromSyncClass = false;
    private ArrayList<SubjectExerciseBean.ExplainVideo> explainVideos;
    private int textSize;

    public ClickSetPanel(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Builds the global-layout listener once and caches it. The listener measures the blanks, then
     * unregisters itself, so it fires for a single layout pass after each setText.
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener() {
        if (globalLayoutListener == null) {
            globalLayoutListener = () -> {
                measureBlanks();
                if (null != globalLayoutListener) {
                    if (questionView.getViewTreeObserver().isAlive()) {
                        questionView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                }
            };
        }
        return globalLayoutListener;
    }

    /**
     * Lazily builds the HTML config: custom image scale of 0.75 times the screen density (density
     * 3 gives 2.25), with images centered vertically on the text line.
     */
    private HtmlConfig getHtmlConfig() {
        if (htmlConfig == null) {
            HtmlConfig.a_2 builder = new HtmlConfig.a_2();
            builder.a(HtmlConfig.ScaleType.CUSTOM);
            builder.a(0.75f * getResources().getDisplayMetrics().density);
            builder.a(HtmlConfig.ImgAlignment.VERTICAL_CENTER);
            htmlConfig = builder.a();
        }
        return htmlConfig;
    }

    /**
     * Returns the text of the chip in each slot, or null for empty slots, in slot order; the tag
     * handler writes these texts into the blanks. With no slots it returns null, so every blank
     * keeps its own value attribute.
     */
    private String[] getSelectedIndexes() {
        if (slots == null || slots.length == 0) {
            return null;
        }
        String[] result = new String[slots.length];
        for (int i = 0; i < slots.length; i++) {
            if (null != slots[i] && slots[i].getTextView() != null) {
                result[i] = slots[i].getTextView().getText().toString();
            }
        }
        return result;
    }

    public ClickSetPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The styleable's first attribute sets the stem text size in dp, 16 by default; it is read
     * before initViews because initViews applies it.
     */
    public ClickSetPanel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.ClickSetPanel);
        textSize = typedArray.getInteger(0, 16);
        typedArray.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout and returns the root, so scrollView
        // is this panel itself.
        scrollView = (ObservableScrollView) LayoutInflater.from(context).inflate(R.layout.layout_click_set_panel, this);
        container = (RelativeLayout) scrollView.findViewById(R.id.rl_container);
        hintView = (TextView) container.findViewById(R.id.debug_id);
        audioButton = (ImageView) scrollView.findViewById(R.id.audio_iv);
        questionView = (TextView) container.findViewById(R.id.tv_question);
        imagesLayout = container.findViewById(R.id.images_ll);
        stemImageView = container.findViewById(R.id.stem_image_iv);
        bodyImageView = container.findViewById(R.id.body_image_iv);
        optionsBox = (FlexboxLayout) scrollView.findViewById(R.id.options_box);
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Appends one chip per remaining option to the option box with 2.5dp margins on all sides; a
     * tap moves the chip into a blank. Callers clear the box first, or chips would appear twice.
     */
    private void addOptionViews() {
        for (int i = 0; i < optionList.size(); i++) {
            final TextView option = obtainOptionView(optionList.get(i));
            option.setOnClickListener(view -> {
                moveOptionToBlank(option);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f));
            optionsBox.addView(option,lp);
        }
    }

    /**
     * Reuses the last pooled view when there is one and removes it from the pool; otherwise it
     * inflates a new chip, using the container only for layout params, without attaching it.
     */
    private TextView obtainOptionView(String text) {
        if (recycledViews.size() > 0) {
            TextView result = recycledViews.get(recycledViews.size() - 1);
            result.setText(text);
            recycledViews.remove(result);
            return result;
        } else {
            TextView result = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_click_set_item, container, false);
            result.setText(text);
            return result;
        }
    }

    /**
     * Scans in index order, so chips always fill the lowest-numbered empty blank. It returns null
     * when slots are missing or every created slot is occupied.
     */
    private BlankSlot findEmptySlot() {
        if (null == slots || slots.length == 0) {
            return null;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getTextView() == null) {
                return slots[i];
            }
        }
        return null;
    }

    /**
     * True only when slots exist and none holds a chip; a missing or zero-length slots array
     * counts as not empty.
     */
    private boolean allSlotsEmpty() {
        if (null == slots || slots.length == 0) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getTextView() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once every slot entry has been created, whether filled or not. measureBlanks uses this
     * to tell the first bounds pass from later relayouts.
     */
    private boolean allSlotsFilled() {
        if (null == slots || slots.length == 0) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 移动已经填充答案的选项
     */
    private void removeAnsweredOptions() {
        // List.remove drops only the first equal text, so two equal answers remove two copies, one
        // each. The box is then rebuilt from what is left.
        if (null != optionList && userAnswers != null) {
            for (int i = 0; i < userAnswers.size(); i++) {
                if (optionList.contains(userAnswers.get(i))) {
                    optionList.remove(userAnswers.get(i));
                }
            }
            optionsBox.removeAllViews();
            addOptionViews();
        }
    }

    /**
     * Removes the old layout listener and attaches a fresh one, and swaps the text watcher, so
     * each new rendering triggers exactly one listener pass plus the watcher's measuring pass.
     */
    private void setText(String text) {
        if (null != globalLayoutListener) {
            if (questionView.getViewTreeObserver().isAlive()) {
                questionView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            globalLayoutListener = null;
        }
        questionView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener());
        questionView.removeTextChangedListener(textWatcher);
        textWatcher = new TextChangeWatcher();
        questionView.addTextChangedListener(textWatcher);

        // Inline images may be at most the screen width minus 66dp wide.
        int imageMaxWidth = ScreenUtils.Companion.getScreenWidth() - DimensionUtils.Companion.dpToPx(66);
        // The handler sizes each blank by the chip already in its slot, so re-rendering after a
        // move widens or shrinks that blank.
        BlankInputTagHandler handler = new BlankInputTagHandler(getSelectedIndexes());
        HtmlImageGetter imageGetter = new HtmlImageGetter(getContext(), questionView, imageMaxWidth);
        // Two trailing line breaks leave room below the last text line.
        CharSequence formatted = EnhancedHtml.a(getContext(), text + "<br><br>", 0,
                imageGetter, handler, getHtmlConfig(), imageMaxWidth);

        questionView.setText(formatted);
    }

    /**
     * Both the text watcher and the layout listener call this, and each call restarts the count
     * and re-registers bounds listeners, so only the latest pass places chips. The rest stops when
     * the text is empty or has no blanks.
     */
    private void measureBlanks() {
        if (TextUtils.isEmpty(questionView.getText())) return;
        Spanned spanned = (Spanned) questionView.getText();
        blankSpans = spanned.getSpans(0, spanned.length(), ClickNumberSpan.class);
        if (null == blankSpans || blankSpans.length == 0) {
            return;
        }
        // Slots are allocated only when null (after clearSlots or on first use), so later passes
        // keep the chips already placed.
        if (slots == null) {
            slots = new BlankSlot[blankSpans.length];
        }
        layoutCount = 0;
        for (int i = 0; i < blankSpans.length; i++) {
            ClickNumberSpan span = blankSpans[i];
            int index = span.getIndex();
            span.setBoundsListener(new ClickNumberSpan.BoundsListener() {
                @Override
                public void onBoundsReady(RectF rectF) {
                    // Moves the span bounds right by 10.5dp and down by 17.5dp, where the chip
                    // overlay is placed.
                    rectF.left += dpToPx(10.5f);
                    rectF.top += dpToPx(17.5f);
                    rectF.bottom += dpToPx(17.5f);
                    // First pass: create every slot with its rect. When the last blank reports,
                    // any stored answers are applied, which re-renders the stem and starts a
                    // later, repositioning pass.
                    if (!allSlotsFilled()) { //初次加载
                        slots[index] = new BlankSlot(rectF, null);
                        ++layoutCount;
                        if (layoutCount == blankSpans.length) {
                            if (userAnswerSet) {
                                applyUserAnswers();
                            }
                            layoutComplete = true;
                        }
                    } else { //适配型布局
                        // Later passes: only update rects; once all blanks have reported, move the
                        // placed chips to the new positions.
                        if (index < slots.length) {
                            slots[index].setRect(rectF);
                            ++layoutCount;
                            if (layoutCount == blankSpans.length) {
                                positionBlanks();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Chips sit in the container, so they are translated to the slot rect, shifted down by the
     * hint view's height plus 4dp.
     */
    private void positionBlanks() {
        if (null != slots) {
            for (int i = 0; i < slots.length; i++) {
                if (null != slots[i] && slots[i].getTextView() != null && slots[i].getRect() != null) {
                    slots[i].getTextView().setTranslationX(slots[i].getRect().left);
                    slots[i].getTextView().setTranslationY(slots[i].getRect().top + hintView.getHeight() + DimensionUtils.Companion.dpToPx(4));
                }
            }
        }
        // In exam mode the option box stays visible and drops the options already answered. In
        // marking mode with restored answers there is nothing left to pick, so the box is hidden.
        if (isToExam) { //考试模式，适配型选中文字移动到选项区
            optionsBox.setVisibility(VISIBLE);
            removeAnsweredOptions();
        } else if (mode == 1 && userAnswerSet) {
            optionsBox.setVisibility(View.GONE);
        }
    }

    /**
     * Places the stored answers, then re-renders the stem so the blanks take the chips' widths. In
     * mode 1 the analysis is shown at once.
     */
    private void applyUserAnswers() {
        fillUserAnswers(userAnswers);
        setText(question.getClickSetQuestionStem());
        if (mode == 1) {
            showAnalysis();
        }
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Always one entry per slot, with an empty string for an empty blank; for example, three
     * blanks with two filled give ["a", "b", ""]. With no slots the list is empty.
     */
    public List<String> getUserAnswers() {
        List<String> result = new ArrayList<>();
        if (null == slots || slots.length == 0) {
            return result;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getTextView() != null) {
                result.add(slots[i].getTextView().getText().toString());
            } else {
                result.add("");
            }
        }
        return result;
    }

    /**
     * Assumes the button's drawable is an AnimationDrawable; it stops the animation and shows the
     * first frame.
     */
    public void resetAudioAnimation() {
        if (null != audioButton && audioButton.getDrawable() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) audioButton.getDrawable();
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    /**
     * Runs once per question, since checked blocks repeats until setQuestion resets it. It shows
     * the analysis, colors each placed chip right or wrong and disables it; empty blanks stay
     * unmarked.
     */
    public void showResult() {
        if (checked) {
            return;
        }
        showAnalysis();
        if (null == slots || slots.length == 0) {
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getTextView() != null) {
                if (isCorrectAt(i)) { //正确
                    slots[i].getTextView().setBackgroundResource(R.drawable.bg_click_set_right);
                } else { //错误
                    slots[i].getTextView().setBackgroundResource(R.drawable.bg_click_set_wrong);
                }
                slots[i].getTextView().setEnabled(false);
            }
        }
        checked = true;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setFromSyncClass(boolean fromSyncClass, ArrayList<SubjectExerciseBean.ExplainVideo> explainVideos) {
        this.fromSyncClass = fromSyncClass;
        this.explainVideos = explainVideos;
    }

    public void setIsToExam(boolean isToExam) {
        this.isToExam = isToExam;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Resets all per-question state before rendering: the old analysis, stored answers, flags,
     * slots and chips. The options are the sort-answer contents in shuffled order, so their order
     * on screen differs from the answer order that isCorrectAt checks against.
     */
    public void setQuestion(final NewQuestionListBean.Question question, OnClickListener audioListener, OnClickListener analysisClickListener) {
        this.question = question;
        this.analysisClickListener = analysisClickListener;
        if (TextUtils.isEmpty(question.getStemAudio())) {
            audioButton.setVisibility(View.GONE);
        } else {
            audioButton.setVisibility(VISIBLE);
            audioButton.setOnClickListener(audioListener);
        }
        // The image row is hidden only when both images are absent. Each image may be at most the
        // screen width minus 40dp wide, and a missing one gets a null URL and zero size.
        if (question.getStemImage() == null && question.getBodyImage() == null) {
            imagesLayout.setVisibility(GONE);
        } else {
            imagesLayout.setVisibility(VISIBLE);
            int imageMaxWidth = ScreenUtils.Companion.getScreenWidth() - DimensionUtils.Companion.dpToPx(40);
            ImageViewExtensionsKtKt.loadWithImageInfo(stemImageView,
                    question.getStemImage() == null ? null : question.getStemImage().getUrl(),
                    question.getStemImage() == null ? 0 : question.getStemImage().getWidth(),
                    question.getStemImage() == null ? 0 : question.getStemImage().getHeight(),
                    imageMaxWidth);
            ImageViewExtensionsKtKt.loadWithImageInfo(bodyImageView,
                    question.getBodyImage() == null ? null : question.getBodyImage().getUrl(),
                    question.getBodyImage() == null ? 0 : question.getBodyImage().getWidth(),
                    question.getBodyImage() == null ? 0 : question.getBodyImage().getHeight(),
                    imageMaxWidth);
        }
        if (null != analysisView) {
            container.removeView(analysisView.getView());
            analysisView = null;
        }
        userAnswerSet = false;
        checked = false;
        userAnswers = null;
        clearSlots();
        optionsBox.removeAllViews();
        List<String> options = new ArrayList<>();
        List<NewQuestionListBean.ClickSetItem> srcOptions = question.getSortAnswer();
        if (!ListUtils.INSTANCE.isNullOrEmpty(srcOptions)) {
            for (int i = 0; i < srcOptions.size(); i++) {
                options.add(srcOptions.get(i).getContent());
            }
        }
        Collections.shuffle(options);
        setOptionList(options);
        setText(question.getClickSetQuestionStem());     //设置题目文本
        addOptionViews();
        // Posted so the scroll happens after the new content is laid out.
        if (null != scrollView) {
            //重置ScrollView的位置
            scrollView.post(() -> scrollView.scrollTo(0, 0));
        }
    }

    /**
     * Detaches every placed chip and drops the slots array, so the next measuring pass builds
     * slots sized to the new stem's blanks.
     */
    private void clearSlots() {
        if (null != slots && slots.length != 0) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    if (slots[i].getTextView() != null) {
                        container.removeView(slots[i].getTextView());
                    }
                    slots[i].setTextView(null);
                }
            }
            slots = null;
        }
    }

    private void setOptionList(List<String> optionList) {
        this.optionList = optionList;
    }

    /**
     * Applies at once if slots exist; if they do not yet exist, the first complete bounds pass
     * applies the answers again because userAnswerSet is true.
     */
    public void setUserAnswer(List<String> userAnswers) {
        userAnswerSet = true;
        this.userAnswers = userAnswers;
        applyUserAnswers();
    }

    /**
     * Playing audio goes through the button's click listener from setQuestion.
     */
    public void playAudio() {
        if (audioButton != null) {
            audioButton.performClick();
        }
    }

    /**
     * Drops the listeners and releases the analysis view. It does not clear the fields themselves,
     * so later callbacks see a null listener.
     */
    public void release() {
        completeListener = null;
        analysisClickListener = null;
        if (null != analysisView) {
            analysisView.release();
        }
        if (null != globalLayoutListener) {
            if (questionView.getViewTreeObserver().isAlive()) {
                questionView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    public void pauseAnalysis() {
        if (null != analysisView) {
            analysisView.init();
        }
    }

    /**
     * Loops the button's frame animation, again assuming an AnimationDrawable.
     */
    public void startAudioAnimation() {
        if (null != audioButton && audioButton.getDrawable() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) audioButton.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
    }

    public void expandAnalysis() {
        if (null != analysisView) {
            analysisView.refresh();
        }
    }

    /**
     * 填写上次的答案
     * 只有考试的时候需要，其余时候都是简单的对号、叉号标识
     */
    private void fillUserAnswers(List<String> answers) {
        // Answer i goes into slot i; empty answers and missing slots are skipped, and if slots is
        // null nothing is placed.
        if (null == answers || answers.size() == 0) {
            return;
        }
        for (int i = 0; i < answers.size(); i++) {
            if (null != slots && null != slots[i] && !TextUtils.isEmpty(answers.get(i))) {
                TextView textView = obtainOptionView(answers.get(i));
                // A pooled chip may still have a parent, and it must be detached before it goes
                // into the container.
                if (textView.getParent() != null && textView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) textView.getParent()).removeView(textView);
                }
                slots[i].setTextView(textView);
                // Marking (mode 1, not exam): colors the chip by correctness and disables it.
                // Otherwise the chip is shown as selected, can be tapped to go back, and its
                // option leaves the box.
                if (mode == 1 && !isToExam) {
                    TextView optionView = slots[i].getTextView();
                    if (optionView != null) {
                        if (isCorrectAt(i)) { //正确
                            optionView.setBackgroundResource(R.drawable.bg_click_set_right);
                        } else { //错误
                            optionView.setBackgroundResource(R.drawable.bg_click_set_wrong);
                        }
                        optionView.setEnabled(false);
                    }
                } else {
                    if (optionList.contains(answers.get(i))) {
                        optionList.remove(answers.get(i));
                    }
                    if (textView != null) {
                        textView.setSelected(true);
                        textView.setBackgroundResource(R.drawable.bg_click_set_selected);
                        textView.setOnClickListener(view -> {
                            returnOptionToBox((TextView) view);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        });
                    }
                }
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f));
                container.addView(textView, lp);
                // Outside mode 1 the option box is rebuilt after each answer, so it reflects the
                // removed options; in review it stays as it is.
                if (mode != 1) { //回顾场景 选项区域就不移动答案了
                    optionsBox.removeAllViews();
                    addOptionViews();
                }
            }
        }
    }

    public void showHint(String content) {
        hintView.setText(content);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Frees the chip's slot and re-renders the stem so that blank shrinks back to its own width.
     * It then puts the chip at the end of the option box, cleared of the translation used to sit
     * over the blank.
     */
    private void returnOptionToBox(final TextView option) {
        userAnswerSet = false;
        clearSlotFor(option);
        container.removeView(option);
        setText(question.getClickSetQuestionStem());
        optionList.add(option.getText().toString());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f));
        optionsBox.addView(option, lp);
        option.setOnClickListener(view -> {
            moveOptionToBlank(option);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        option.setBackgroundResource(R.drawable.bg_click_set_normal);
        option.setTranslationX(0f);
        option.setTranslationY(0f);
        // In exam mode the returned text also leaves the stored answers (first match only), so a
        // later re-apply will not place it again.
        if (isToExam) { //如果是适配考试，每返回一个选项，则从答题数组中移除对应回答
            if (userAnswers != null) {
                userAnswers.remove(option.getText().toString());
            }
        }
        notifyCompletion();
    }

    /**
     * View 与 格子的归还
     */
    private void clearSlotFor(View view) {
        // Matches by view identity, so only the slot holding this exact chip is emptied.
        if (slots != null && slots.length != 0) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].getTextView() == view) {
                    slots[i].setTextView(null);
                }
            }
        }
    }

    /**
     * 回调 {@link CompleteListener}
     */
    private void notifyCompletion() {
        // Not called after results are shown. It reports completion only when no slot is empty,
        // passing whether every slot is correct plus the answers in slot order.
        if (checked) {
            return;
        }
        if (null != completeListener) {
            List<String> answers = getUserAnswers();
            boolean fill = true;
            for (String answer : answers) {
                if (answer.isEmpty()) {
                    fill = false;
                }
            }
            if (fill) {
                completeListener.onAnswerComplete(isAllCorrect(), getUserAnswers());
            } else {
                completeListener.onAnswerIncomplete();
            }
        }
    }

    /**
     * Shows a toast and stops when no blank is empty. Otherwise it clears userAnswerSet so later
     * layout passes do not re-apply or hide options, fills the slot, and re-renders the stem
     * before moving the chip into the container.
     */
    private void moveOptionToBlank(final TextView option) {
        BlankSlot slot = findEmptySlot();
        if (slot == null) {
            ExtensionsKt.showToast(AppLike.instance, "已经没有空了～");
            return;
        }
        userAnswerSet = false;
        slot.setTextView(option);
        setText(question.getClickSetQuestionStem());
        optionsBox.removeView(option);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f),DimensionUtils.Companion.dpToPx(2.5f));
        container.addView(option, lp);
        option.setOnClickListener(view -> {
            returnOptionToBox(option);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        option.setBackgroundResource(R.drawable.bg_click_set_selected);
        // Removes the first option equal to the chip's text.
        optionList.remove(option.getText().toString());
        notifyCompletion();
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Setting new text on the question view calls this, which starts a measuring pass as soon
         * as the spans exist.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            measureBlanks();
        }
    }

    /**
     * Returns true when no slots exist; otherwise every slot must match, so any empty slot makes
     * it false.
     */
    public boolean isAllCorrect() {
        if (null == slots || slots.length == 0) {
            return true;
        }
        for (int i = 0; i < slots.length; i++) {
            if (!isCorrectAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Slot i is right when its chip text equals the content of sort-answer item i. A missing
     * question, an index past the list, or an empty slot gives false.
     */
    private boolean isCorrectAt(int index) {
        if (null == question) {
            return false;
        }
        List<NewQuestionListBean.ClickSetItem> answerOptions = question.getSortAnswer();
        if (null != answerOptions && index < answerOptions.size()) {
            NewQuestionListBean.ClickSetItem answerItem = answerOptions.get(index);
            if (slots != null && slots.length > index && slots[index] != null && slots[index].getTextView() != null) {
                String selected = slots[index].getTextView().getText().toString();
                return TextUtils.equals(answerItem.getContent(), selected);
            }
        }
        return false;
    }

    /**
     * Replaces any earlier analysis view. Exam mode removes it and shows nothing. The result code
     * is 1 when all correct, 0 when not, and 2 when every blank is empty, which overrides the
     * other two.
     */
    private void showAnalysis() {
        if (question == null) {
            return;
        }
        if (analysisView != null) {
            container.removeView(analysisView.getView());
        }
        if (isToExam) {
            return;
        }
        int result = isAllCorrect() ? 1 : 0;
        if (allSlotsEmpty()) {
            result = 2;
        }
        // The flag passed after analysisClickListener is true for results 0 and 2.
        analysisView = AnalysisFactory.INSTANCE.createClickSetAnalysis(container, question, result, analysisClickListener, result != 1, fromSyncClass, explainVideos);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_question);
        layoutParams.setMargins(dpToPx(10), dpToPx(30), dpToPx(10), 0);
        container.addView(analysisView.getView(), layoutParams);
        // The scroll is posted so the new view has its laid-out Y before scrolling down to it.
        if (!isAllCorrect() && null != scrollView) {
            scrollView.post(() -> scrollView.smoothScrollTo(0, (int) analysisView.getView().getY()));
        }
    }

    /**
     * Rounds to the nearest pixel: 10.5dp at density 2 gives 21 plus 0.5, which truncates to 21.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pairs a blank's adjusted bounds with the chip placed there, or null when the blank is empty.
     */
    private class BlankSlot {
        private RectF rect;
        private TextView textView;

        public BlankSlot(RectF rect, TextView textView) {
            this.rect = rect;
            this.textView = textView;
        }

        public RectF getRect() {
            return rect;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

    /**
     * onAnswerComplete gets the correctness and the answers in slot order once every blank is
     * filled; onAnswerIncomplete is called after any move that leaves a blank empty.
     */
    public interface CompleteListener {
        void onAnswerComplete(boolean allCorrect, List<String> submit);
        void onAnswerIncomplete();
    }

    /**
     * One handler is made per rendering; blankIndex numbers the input tags in document order, and
     * that number becomes the span index used to address slots.
     */
    private class BlankInputTagHandler implements EnhancedHtml.d_2 {

        private int blankIndex;
        private int blankStart;
        private String[] answers;

        private String inputValue;

        BlankInputTagHandler(String[] answers) {
            this.answers = answers;
        }

        @Override
        public void a(boolean opening, String tag, Attributes attributes, Editable output, XMLReader reader) {
            if (opening) {
                if (tag.equalsIgnoreCase("input")) {
                    // The blank shows the tag's value attribute, unless a non-empty answer is
                    // stored for this blank index, in which case the answer text is used.
                    inputValue = attributes.getValue("", "value");
                    if (answers != null && answers.length > blankIndex && !TextUtils.isEmpty(answers[blankIndex])) {
                        inputValue = answers[blankIndex];
                    }
                    if (output != null) {
                        blankStart = output.length();
                        if (null != inputValue && !inputValue.isEmpty()) {
                            output.append(inputValue);
                        }
                    }
                } else if (tag.equals(STYLE)) {
                    if (output != null) {
                        blankStart = output.length();
                    }
                } else if (tag.equals(AUDIO)) {
                    // Replaces the tag with a fixed label wrapped in a boxed span.
                    if (output != null) {
                        blankStart = output.length();
                        output.append("音频");
                        output.setSpan(new SquareSpan(), blankStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (tag == "ironman") {
                    // Colors all the output so far transparent.
                    if (output != null) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        output.setSpan(colorSpan, 0, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            if (!opening) {
                if (tag.equalsIgnoreCase("input")) {
                    if (output != null) {
                        // Covers the blank's text with a numbered span, then advances the counter
                        // for the next input tag.
                        ClickNumberSpan numberSpan = new ClickNumberSpan(getContext(), blankIndex);
                        output.setSpan(numberSpan, blankStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        blankIndex++;
                    }
                } else if (tag.equalsIgnoreCase(STYLE)) {
                    if (output != null) {
                        output.delete(blankStart, output.length());
                    }
                }
            }
        }
    }
}
