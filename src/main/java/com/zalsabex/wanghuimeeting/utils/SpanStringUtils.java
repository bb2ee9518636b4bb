/*
 * Turns a chat message into styled text, replacing each well-formed emoji token with an inline
 * scaled image while keeping the token characters underneath. The loop repeatedly cuts the front
 * off msg: plain text before a marker is appended as is, a valid 13-character token is appended
 * with an ImageSpan over it, and a marker that does not form a valid token is appended as text.
 * Drawable ids come from EmotionUtils.getImgByName, and bitmaps are decoded from
 * ResValue.getResources().
 */
package com.zalsabex.wanghuimeeting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.base.msfoundation.WHLog;
import com.base.util.ResValue;

public class SpanStringUtils {

    /**
     * emoLength sets the image size: each image is scaled to a square emoLength*13/10 pixels, with
     * integer division, so 20 gives 26. A null msg returns null. Otherwise the loop only exits
     * through the return inside it. For example, "ab[$/emo:^001*]c" yields "ab", then the token
     * with an image span, then "c".
     */
    public static SpannableStringBuilder getEmotionContent(Context context, String msg, int emoType, int emoLength) {
        SpannableStringBuilder sb = null;
        while (msg != null) {
            if (sb == null) {
                sb = new SpannableStringBuilder();
            }
            boolean isEmotion = msg.contains("[$/emo:^");
            if (!isEmotion) {
                sb.append(msg);
                return sb;
            }
            //[$/emo:^001*]
            int emotionIndex = msg.indexOf("[$/emo:^", 0);
            // Any text before the first marker is copied unchanged, so on the next pass the marker
            // sits at index 0 and the token checks below can use fixed offsets.
            if (emotionIndex > 0) {
                sb.append(msg.substring(0, emotionIndex));
                msg = msg.substring(emotionIndex);
                continue;
            }
            boolean hit = false;
            int code = -1;
            // The length check keeps charAt(12) in range. A token is the 8-character marker, three
            // digits, '*' and ']', which is 13 characters in all.
            if (msg.length() >= 13) {
                if ('0' <= msg.charAt(8) && msg.charAt(8) <= '9' &&
                        '0' <= msg.charAt(9) && msg.charAt(9) <= '9' &&
                        '0' <= msg.charAt(10) && msg.charAt(10) <= '9' &&
                        msg.charAt(11) == '*' && msg.charAt(12) == ']') {
                    String pic = new StringBuilder().append(msg.charAt(8)).append(msg.charAt(9)).append(msg.charAt(10)).toString();
                    code = Integer.parseInt(pic);
                    // Three digits can parse to any value up to 999, and values of 100 or more are
                    // not treated as emoji. Codes from 90 to 99 pass this test but get -1 from the
                    // lookup, so they get no span.
                    if (code >= 0 && code < 100) {
                        hit = true;
                    }
                }
            }
            if (hit) {//功能表情
                String emo = msg.substring(0, 13);
                msg = msg.substring(13);

                // The span covers exactly the 13 token characters just appended, so copying or
                // deleting the text keeps the original token.
                int startIndex = sb.length();
                sb.append(emo);
                //add emotion by resource
                Integer integer = EmotionUtils.getImgByName(emoType, code);
                if (integer != -1) {
                    final int pixelWith = emoLength * 13 / 10;
                    Resources res = ResValue.getResources();
                    Bitmap bitmap = BitmapFactory.decodeResource(res, integer);
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, pixelWith, pixelWith, true);

                    ImageSpan span = new ImageSpan(context, scaleBitmap);
                    sb.setSpan(span, startIndex, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Skipping just the 8-character marker, rather than the whole rest of the message,
                // lets a valid token that follows still be found.
                sb.append(msg.substring(0, 8));
                msg = msg.substring(8);
            }

        }
        WHLog.e("SpanStringUtils", "msg can not be null (not empty)!");
        return sb;
    }
}
