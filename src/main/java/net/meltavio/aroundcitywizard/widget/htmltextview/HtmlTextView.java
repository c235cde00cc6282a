/*
 * Turns an HTML string into styled text and wraps each image that has a source in a click span. It
 * also turns on link movement so that links and these spans respond to taps. Loading the pictures
 * is left to the HtmlImageGetter passed in. A tap starts PicViewActivity through the given
 * context, with the image's source under "first_img_url".
 */
package net.meltavio.aroundcitywizard.widget.htmltextview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import net.meltavio.aroundcitywizard.UI.PicViewActivity;

/**
 * TextView for a post's HTML body: links open in the browser, and a tap on a picture opens it in
 * UI.PicViewActivity.
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders html. imageGetter supplies the <img> pictures; context starts the picture viewer.
     */
    public void setHtml(String html, HtmlImageGetter imageGetter, final Context context) {
        Spanned spanned = Html.fromHtml(html, imageGetter, null);
        // Copied into a mutable builder so that new spans can be added to text that fromHtml
        // returns typed only as Spanned.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            final String source = image.getSource();
            // An <img> without a source gets no click span.
            if (source == null) {
                continue;
            }
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, PicViewActivity.class);
                    intent.putExtra("first_img_url", source);
                    context.startActivity(intent);
                }
            }, text.getSpanStart(image), text.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod, a TextView does not pass taps on to ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }
}
