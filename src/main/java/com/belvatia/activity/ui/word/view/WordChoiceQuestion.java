/*
 * Compound view for a word question that shows either text or a picture, plus a play button whose
 * speaker animation can be started and stopped. bindWord chooses what to show from the type, so
 * setType must come first. Type 1 shows the image, or the translation when there is no image, and
 * type 2 always shows the word text. The setters return this so calls can be chained.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvatia.activity.data.model.course.CourseWordBean;
import com.belvatia.activity.image.XXBImageLoader;
import com.belvatia.activity.image.base.ImageLoadScaleType;
import com.belvatia.xxb.composition.R;

public class WordChoiceQuestion extends LinearLayout {
    private ImageView picView;
    private TextView wordText;
    private ImageView playButton;
    private AnimationDrawable animation;
    /**
     * Defaults to 0. For any value other than 1 or 2, bindWord sets no content, and with an empty
     * image it only switches visibility to the text view.
     */
    private int type;

    public WordChoiceQuestion(Context context) {
        this(context, null);
    }

    public WordChoiceQuestion(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordChoiceQuestion(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_word_choice_question, this);
        picView = (ImageView) findViewById(R.id.iv_pic);
        wordText = (TextView) findViewById(R.id.tv_word);
        playButton = (ImageView) findViewById(R.id.iv_play);
    }

    public WordChoiceQuestion setType(int type) {
        this.type = type;
        return this;
    }

    public WordChoiceQuestion bindWord(CourseWordBean.Word word) {
        // A null or empty image URL falls back to text even for type 1, which then shows the
        // translation instead of a picture.
        if (TextUtils.isEmpty(word.getImg())) {
            if (type == 1) {
                wordText.setText(word.getTranslate());
            } else if (type == 2) {
                wordText.setText(word.getWord());
            }
            wordText.setVisibility(VISIBLE);
            picView.setVisibility(GONE);
        } else {
            if (type == 1) {
                // The picture is loaded with centre-crop scaling and no placeholder, and the text
                // view is hidden.
                XXBImageLoader.Companion.getInstance().displayImageNoHolder(getContext(), word.getImg(), picView, ImageLoadScaleType.TYPE_CENTER_CROP);
                picView.setVisibility(VISIBLE);
                wordText.setVisibility(GONE);
            } else if (type == 2) {
                wordText.setText(word.getWord());
                wordText.setVisibility(VISIBLE);
                picView.setVisibility(GONE);
            }
        }
        return this;
    }

    public void startAnimation() {
        // A running animation is stopped before its drawable is replaced, so two animations never
        // run on the same button.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        playButton.setImageResource(R.drawable.bg_word_anim_trumpet);
        // The cast needs the drawable resource to be an animation list. It is read after
        // setImageResource, so it is the newly set drawable.
        animation = (AnimationDrawable) playButton.getDrawable();
        animation.start();
    }

    public void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        // Puts back the static speaker icon, whether or not an animation was running.
        playButton.setImageResource(R.mipmap.ic_word_play_3);
    }

    public void hideButton() {
        playButton.setVisibility(GONE);
    }

    public ImageView getButton() {
        return playButton;
    }

    public int getType() {
        return type;
    }
}
