/*
 * Callback from the emoji picker to its host: insert a chosen emoji of a given type into the text
 * field, or forward a key event.
 */
package com.zalsabex.wanghuimeeting.bean;

import android.view.KeyEvent;

import com.zalsabex.wanghuimeeting.model.EmojiModel;

public interface OnEmotionItemClickListener {
    /**
     * 表情图标添加到EditText
     * @param emojiModel 表情model
     */
    public void addEmotionToEditText(EmojiModel emojiModel, int emoType);

    public void dispatchKeyEvent(KeyEvent event);
}
