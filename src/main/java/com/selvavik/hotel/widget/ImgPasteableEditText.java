/*
 * EditText that intercepts the paste menu action. When an image-paste listener is set and the
 * clipboard text looks like an image path, the text goes to the listener instead of into the
 * field. Every other menu action, and any paste that fails the check, falls through to the normal
 * EditText handling.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;

public class ImgPasteableEditText extends EditText {
    private static final String[] SUFFIXS = new String[]{"PNG", "JPG", "JPEG"};
    private OnImagePasteLinstener mOnImagePasteLinstener;

    public ImgPasteableEditText(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImgPasteableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImgPasteableEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (mOnImagePasteLinstener != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (id == android.R.id.paste) {
                CharSequence clipText = clipboard.getText();
                String content = clipText == null ? null : clipText.toString();
                if (!TextUtils.isEmpty(content)) {
                    // Text counts as an image if it names an existing file or ends in one of
                    // SUFFIXS, compared case-insensitively. For example, "/sdcard/a.Jpg" matches
                    // by suffix even if no such file exists. Text without a dot uses the whole
                    // string as the suffix.
                    boolean isImage = new File(content).exists();
                    String suffix = content.substring(content.lastIndexOf(".") + 1);
                    for(String s : SUFFIXS){
                        if(suffix.equalsIgnoreCase(s)){
                            isImage = true;
                        }
                    }
                    if (isImage) {
                        mOnImagePasteLinstener.imagePasted(content);
                        // Returning true consumes the paste, so nothing is inserted into the
                        // field.
                        return true;
                    }
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnImagePasteLinstener(OnImagePasteLinstener onImagePasteLinstener) {
        this.mOnImagePasteLinstener = onImagePasteLinstener;
    }

    public interface OnImagePasteLinstener {
        void imagePasted(String imagePath);
    }
}
