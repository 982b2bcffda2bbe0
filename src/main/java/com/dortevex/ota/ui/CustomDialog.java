/*
 * Builds a themed dialog with a title, an optional title icon, content text and zero, one or two
 * buttons. A Builder creates its CustomDialog and inflates its layout in the constructor, and the
 * setters only record text, listeners and the icon id. createSingleButtonDialog,
 * createTwoButtonDialog and createNoButtonDialog hide all buttons, show and label the ones they
 * need, then call create to copy title, content and icon into the views and attach the layout.
 * Each of them returns the single dialog the builder made, and updateContent is the only setter
 * that also writes to a view.
 */
package com.dortevex.ota.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevex.ota.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String content;
        private String positiveButtonText;
        private String negativeButtonText;
        private String singleButtonText;
        private CustomDialog dialog;
        private TextView contentTextView;
        private TextView titleTextView;
        private Button yesBtn;
        private Button noBtn;
        private Button okBtn;
        private ImageView titleIcon;
        private View.OnClickListener positiveButtonClickListener;
        private View.OnClickListener negativeButtonClickListener;
        private View.OnClickListener singleButtonClickListener;
        /**
         * -1 means no icon, and create hides titleIcon unless setResId stored another value.
         */
        private int resId = -1;
        /**
         * Applied to the yes and no buttons only, and only by createTwoButtonDialog.
         */
        View.OnFocusChangeListener focusChangeListener;
        private View layout;

        public Builder(Context context) {
            this.context = context;
            // The dialog exists from construction, so every create method on this builder
            // configures and returns this same instance.
            dialog = new CustomDialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.dialog_layout, null);
            titleTextView = layout.findViewById(R.id.title);
            contentTextView = layout.findViewById(R.id.content);
            yesBtn = layout.findViewById(R.id.yes);
            noBtn = layout.findViewById(R.id.no);
            okBtn = layout.findViewById(R.id.ok);
            titleIcon = layout.findViewById(R.id.titleIcon);

        }

        /**
         * Set the Dialog message from String
         */
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Unlike setContent, this writes to the TextView at once, so a dialog that is already
         * built shows the new text; null or empty text clears the view.
         */
        public Builder updateContent(String content){
            this.content = content;
            if(!TextUtils.isEmpty(content)){
                contentTextView.setText(content);
            }else {
                contentTextView.setText("");
            }
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog title icon res id
         */
        public void setResId(int resId){
            this.resId = resId;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         View.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         View.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setSingleButton(String singleButtonText, View.OnClickListener listener){
            this.singleButtonText = singleButtonText;
            this.singleButtonClickListener = listener;
            return this;
        }

        /**
         * INVISIBLE rather than GONE keeps the space of the hidden buttons in the layout.
         */
        private void resetUI() {
            okBtn.setVisibility(View.INVISIBLE);
            yesBtn.setVisibility(View.INVISIBLE);
            noBtn.setVisibility(View.INVISIBLE);
        }

        public CustomDialog createSingleButtonDialog(){
            resetUI();
            //set the confirm button
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(singleButtonClickListener);
            // A null or empty singleButtonText falls back to the R.string.ok label.
            if (!TextUtils.isEmpty(singleButtonText)) {
                okBtn.setText(singleButtonText);
            } else {
                okBtn.setText(context.getResources().getString(R.string.ok));
            }

            create();
            okBtn.requestFocus();
            return dialog;
        }

        public CustomDialog createNoButtonDialog(boolean canCancel) {
            resetUI();
            // create forces cancelable true and touch-outside false, so these two calls must come
            // after it for canCancel to take effect.
            create();
            dialog.setCancelable(canCancel);
            dialog.setCanceledOnTouchOutside(canCancel);
            return dialog;
        }

        public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener){
            this.focusChangeListener = focusChangeListener;
        }

        public CustomDialog createTwoButtonDialog() {
            resetUI();

            // When no listener was set, the buttons keep whatever focus listener they already had.
            if(focusChangeListener != null) {
                yesBtn.setOnFocusChangeListener(focusChangeListener);
                noBtn.setOnFocusChangeListener(focusChangeListener);
            }

            yesBtn.setVisibility(View.VISIBLE);
            noBtn.setVisibility(View.VISIBLE);

            yesBtn.setOnClickListener(positiveButtonClickListener);
            noBtn.setOnClickListener(negativeButtonClickListener);

            // Example: a null positiveButtonText shows R.string.yes, and a null negativeButtonText
            // shows R.string.no.
            if (!TextUtils.isEmpty(positiveButtonText)) {
                yesBtn.setText(positiveButtonText);
            } else {
                yesBtn.setText(context.getResources().getString(R.string.yes));
            }

            if (!TextUtils.isEmpty(negativeButtonText)) {
                noBtn.setText(negativeButtonText);
            } else {
                noBtn.setText(context.getResources().getString(R.string.no));
            }
            create();
            yesBtn.requestFocus();
            return dialog;
        }

        private void create(){
            if (!TextUtils.isEmpty(content)) {
                contentTextView.setText(content);
            }else {
                contentTextView.setText("");
            }
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }else {
                titleTextView.setText("");
            }

            if(resId != -1){
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setImageResource(resId);
            }else {
                titleIcon.setVisibility(View.INVISIBLE);
            }

            // The width is fixed at 306 pixels, since ViewGroup.LayoutParams takes pixel values,
            // and the height follows the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(306, ViewGroup.LayoutParams.WRAP_CONTENT));
            // By default the back key cancels the dialog but outside touches are ignored;
            // createNoButtonDialog overrides both afterwards.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
