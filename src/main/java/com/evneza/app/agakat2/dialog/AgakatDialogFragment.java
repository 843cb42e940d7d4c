/*
 * Shows a themed dialog whose title, message, button texts and visibility, custom layout, theme
 * and auto-close duration are packed by Builder into the fragment's argument Bundle, while a list
 * adapter is handed over through a field. The fragment lifecycle then reads them back: onCreate
 * picks the theme, onCreateDialog places the window, onCreateView inflates and fills the layout,
 * onViewCreated sets fonts and runs the registered view-created listeners, and onStart starts the
 * auto-close timer and resizes the window. A button click first dismisses the dialog, hiding the
 * keyboard, and then calls the matching listener with the text typed into the optional input
 * field.
 */
package com.evneza.app.agakat2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.dsglib.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Dialog Fragment
 * 通常ダイアログ
  */
public class AgakatDialogFragment extends DialogFragment {
    /**
     * Each listener is called once with the root view at the end of onViewCreated, so a listener
     * added after that point is not called for the current view.
     */
    List<OnDialogViewCreatedListener> viewCreatedListeners = new ArrayList<>();

    public OnClickListener positiveListener;
    public OnClickListener negativeListener ;
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * One handler serves both buttons and tells them apart by view id.
     */
    ButtonClickHandler clickHandler = new ButtonClickHandler();
    private TextView titleView ;
    private EditText inputField ;
    /**
     * -1 means no auto-close; onStart maps the other values to a delay in milliseconds.
     */
    private int duration ;
    /**
     * Recreated on every onStart, and any earlier timer is cancelled first so timers never pile
     * up.
     */
    private CountDownTimer timer;
    /**
     * Set by Builder.create directly rather than through the Bundle, and preferred over
     * choiceItems when both exist.
     */
    ListAdapter listAdapter;
    public ListView listView;
    CharSequence[] choiceItems;
    ViewGroup rootView;

    Button positiveButton;
    Button negativeButton;

    // Click Listener
    // ダイアログ用 コールバック
    public interface OnClickListener {
        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog The dialog that received the click.
         * @param input The entered text
         * @param which The button that was clicked (ex. {@link android.app.Dialog#BUTTON_POSITIVE})
         */
        void onButtonClick(DialogInterface dialog, String input, int which);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments() ;
        // The key is only present when the Builder theme was non-zero; otherwise
        // R.style.AgakatDialog is used. STYLE_NO_FRAME leaves all framing to the inflated layout.
        int themeId = bundle.getInt("dialog_theme", R.style.AgakatDialog);
        setStyle(STYLE_NO_FRAME, themeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments() ;
        String titleText = bundle.getString("title_text");
        String messageText = bundle.getString("message_text");
        String positiveText = bundle.getString("positive_text");
        String negativeText = bundle.getString("negative_text");
        boolean positiveVisible = bundle.getBoolean("positive_button_visible");
        boolean negativeVisible = bundle.getBoolean("negative_button_visible");
        int messageGravity = bundle.getInt("message_gravity");
        // A missing key gives -1, which turns off auto-close.
        duration = bundle.getInt("duration", -1);

        // Index 4 of the styleable, resolved against the dialog theme, can supply the layout;
        // without it R.layout.dialog_agakat is used.
        TypedArray a = getActivity().obtainStyledAttributes(getTheme(), R.styleable.AgakatDialogFragment);
        int layoutId = a.getResourceId(4, R.layout.dialog_agakat);
        a.recycle();

        choiceItems = bundle.getCharSequenceArray("choice_items");

        // タイトルとメッセージ 設定
        rootView = (ViewGroup) inflater.inflate(layoutId, null);
        titleView = (TextView)rootView.findViewById(R.id.alertTitle);
        if (titleView != null) {
            // The Builder defaults the title to "", so a title that was never set hides the title
            // view.
            if (titleText != null && !titleText.isEmpty()) {
                titleView.setText(titleText);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        TextView textView = (TextView)rootView.findViewById(R.id.dialog_message);
        if (textView != null) {
            if (messageText != null && !messageText.isEmpty()) {
                // The message is parsed as HTML, so markup in it is rendered rather than shown
                // literally.
                textView.setText(Html.fromHtml(messageText));
                // タイトル非表示の場合は テキストサイズの調整
                if (titleView != null  &&  titleView.getVisibility() == View.GONE) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize());
                }
            } else {
                textView.setVisibility(View.GONE);
            }
            // A missing key gives 0 (no gravity); the Builder default is Gravity.CENTER.
            textView.setGravity(messageGravity);
        }

        // Custom Panel 生成
        int customLayoutId = getArguments().getInt("custom_layout_id", 0);
        // A list wins over a custom layout, and inside the list branch the Builder's adapter wins
        // over the plain choice items.
        if (choiceItems != null  || listAdapter != null) {
            // Choice Items
            listView = new ListView(getActivity());
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setDivider(null);
            // With only choice items, each text becomes a checked row through CheckedTextAdapter.
            ListAdapter adapter = listAdapter != null ? listAdapter : new CheckedTextAdapter(getActivity(), choiceItems);
            listView.setAdapter(adapter);
            //補正
            FrameLayout customPanel = (FrameLayout)rootView.findViewById(R.id.custom);
            ViewGroup.MarginLayoutParams layoutParams =  (ViewGroup.MarginLayoutParams) customPanel.getLayoutParams();
            // Sets a left margin of 12dp converted to pixels and resets the other three margins to
            // 0.
            layoutParams.setMargins(Utils.dpToPx(12.0F), 0, 0, 0);
            customPanel.setLayoutParams(layoutParams);

            customPanel.addView(listView);

        } else if (customLayoutId != 0) {
            FrameLayout root = (FrameLayout)rootView.findViewById(R.id.customPanel);
            // Inflating against customPanel gives the view proper layout params; attachToRoot is
            // false because it is added to R.id.custom instead.
            View v = inflater.inflate(customLayoutId, root, false);
            FrameLayout custom = (FrameLayout)rootView.findViewById(R.id.custom);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), v);
            custom.addView(v);
        }

        // ボタン 設定
        negativeButton = (Button)rootView.findViewById(R.id.button_negative);
        if (negativeButton != null) {
            // Text comes straight from the arguments and may be null if the key was never set.
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(clickHandler);
        }
        positiveButton = (Button)rootView.findViewById(R.id.button_positive);
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(clickHandler);
        }

        // 入力テキストフィールド 取得
        inputField = (EditText)rootView.findViewById(R.id.edittext);

        // 各ボタンの表示・非表示
        View buttonPanel = rootView.findViewById(R.id.action_panel);
        if (buttonPanel != null) {
            // The panel and the divider above it stay visible if at least one button is visible.
            buttonPanel.setVisibility(positiveVisible || negativeVisible ? View.VISIBLE : View.GONE);
        }
        if (positiveButton != null) {
            positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
        }
        View panelDivider = rootView.findViewById(R.id.aboveAction);
        if (panelDivider != null) {
            panelDivider.setVisibility(positiveVisible || negativeVisible ? View.VISIBLE : View.GONE);
        }
        View buttonDivider = rootView.findViewById(R.id.buttonDivider);
        if (buttonDivider != null) {
            // The divider between the buttons only makes sense when both are shown.
            buttonDivider.setVisibility(positiveVisible && negativeVisible ? View.VISIBLE : View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // フォント設定
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), positiveButton, negativeButton, titleView);
        // Only direct children of the root are checked, not deeper descendants; a TextView whose
        // default colour equals R.color.dialog_body_text gets the regular face.
        if (view instanceof  ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int length = parent.getChildCount();
            for (int i = 0; i < length; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    TextView text = (TextView)child;
                    int bodyTextColor = text.getResources().getColor(R.color.dialog_body_text);
                    if (text.getTextColors().getDefaultColor() == bodyTextColor) {
                        text.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
                    }
                }
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView)view;
            int bodyTextColor = text.getResources().getColor(R.color.dialog_body_text);
            if (text.getTextColors().getDefaultColor() == bodyTextColor) {
                text.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
            }
        }

        // View Created リスナ 呼び出し
        for (OnDialogViewCreatedListener l : viewCreatedListeners) {
            l.onDialogViewCreated(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // キーボード 表示
        if (inputField != null) {
            // Done in onResume so the keyboard reappears each time the dialog comes back to the
            // foreground.
            Utils.showKeyboard(inputField);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // スタイル設定
        TypedArray a = getActivity().obtainStyledAttributes(getTheme(), R.styleable.AgakatDialogFragment);

        // Styleable indices 0, 5, 6 and 3 supply window gravity, x and y offsets in pixels, and a
        // window animation; absent values fall back to no gravity, 0, 0 and 0.
        int gravity = a.getInt(0, Gravity.NO_GRAVITY);
        int positionX = a.getDimensionPixelSize(5, 0);
        int positionY = a.getDimensionPixelSize(6, 0);
        int animation = a.getResourceId(3, 0);

        a.recycle();

        Window window = dialog.getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = positionX;
        params.y = positionY;
        // 0 keeps the animation already set on the window.
        if (animation != 0) {
            params.windowAnimations = animation;
        }
        window.setAttributes(params);

        return dialog ;
    }

    @Override
    public void onStart() {
        super.onStart();

        // タイマーを停止
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 一定時間が経過すると自動的に閉じる
        if (duration != -1) {
            int millis ;
            // Duration 0 gives 2000 ms, 1 gives 3500 ms, 2 gives 7000 ms and any other value gives
            // 2000 ms; for example duration 1 closes the dialog 3.5 seconds after onStart.
            if (duration == 0) {
                millis = 2000;
            } else if (duration == 1) {
                millis = 3500;
            } else if (duration == 2) {
                millis = 7000;
            } else {
                millis = 2000;
            }
            // The tick interval equals the total time, so only onFinish matters.
            timer = new CountDownTimer(millis, millis) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Dialog dialog = getDialog();
                    // The dialog may already be gone; dismissAllowingStateLoss is used because the
                    // timer can fire after the activity has saved its state.
                    if (dialog != null  &&  dialog.isShowing()) {
                        dismissAllowingStateLoss();
                    }
                }
            };
            timer.start();
       }

        // WindowManager.LayoutParams の上書き
        final WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        TypedArray a = getActivity().obtainStyledAttributes(getTheme(), R.styleable.AgakatDialogFragment);
        if (a.hasValue(1)) {
            // getLayoutDimension accepts match_parent, wrap_content or a dimension in pixels.
            layoutParams.width = a.getLayoutDimension(1, 0);
        }
        if (a.hasValue(2)) {
            layoutParams.height = a.getLayoutDimension(2, 0);
        }
        a.recycle();

        getDialog().getWindow().setAttributes(layoutParams);
    }

    private class ButtonClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Read before dismissing so the id check below works on the clicked view.
            int whichButton = v.getId();
            // Closing first means the keyboard is already hidden when the listener runs.
            dismiss();

            // クリックリスナー 呼び出し
            if (whichButton == R.id.button_positive) {
                if (positiveListener != null) {
                    // Passes the current field text, or null when the layout has no input field.
                    positiveListener.onButtonClick(getDialog(), inputField!= null ? inputField.getText().toString() : null, Dialog.BUTTON_POSITIVE);
                }
            } else if (whichButton == R.id.button_negative) {
                if (negativeListener != null) {
                    negativeListener.onButtonClick(getDialog(), inputField!= null ? inputField.getText().toString() : null, Dialog.BUTTON_NEGATIVE);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // キーボード 非表示
        if (inputField != null) {
            // Hidden before super.dismiss, while the input field is still attached to the window.
            Utils.hideKeyboard(inputField);
        }

        super.dismiss();
    }
    @Override
    public void dismissAllowingStateLoss() {
        // キーボード 非表示
        if (inputField != null) {
            Utils.hideKeyboard(inputField);
        }

        // The timer takes this path, so it hides the keyboard the same way.
        super.dismissAllowingStateLoss();
    }

    // Dismiss Listener
    // ダイアログが閉じる リスナ
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // ダイアログ閉じる リスナ 呼び出し
        if (dismissListener != null) {
            // Forwarded for every way the dialog closes: button click, timer or the dialog itself.
            dismissListener.onDismiss(dialog);
        }
    }

    // Enable Positive button
    // Positive ボタン の有効化/無効化
    public final void setPositiveButtonEnabled(boolean enabled)  {
        // Only valid after onCreateView has assigned positiveButton.
        positiveButton.setEnabled(enabled);
    }

    // Add On View Created Listener
    // View Created リスナ の追加
    public final void addOnDialogViewCreatedListener(OnDialogViewCreatedListener listener) {
        viewCreatedListeners.add(listener);
    }

    // Get Custom Panel
    // Custom Panel の取得
    //
    // @return Custom Panel
    public final ViewGroup getCustomPanel(){
        // Needs rootView, so it can only be called after onCreateView.
        return (ViewGroup)rootView.findViewById(R.id.custom);
    }

    // On View Created Listener
    // ダイアログ View 生成 リスナ
    public interface OnDialogViewCreatedListener {
        /**
         * This method will be invoked when dialog view is created.
         *
         * @param view Root view of the dialog.
         */
        void onDialogViewCreated(View view);
    }

    // Builder
    // Dialog構築 用ヘルパー
    public static class Builder {
        /**
         * Public fields may be set directly instead of through the setters; items and checkedItems
         * are package-private.
         */
        Context context ;
        public String title ;
        public String message;
        public String positiveText ;
        public String negativeText ;
        public boolean positiveVisible ;
        public boolean negativeVisible ;
        public int theme ;
        public int customLayoutId ;
        public int messageGravity ;
        public ListAdapter listAdapter;
        CharSequence[] items;
        boolean[] checkedItems;
        public int duration ;

        public Builder(Context context) {
            this.context = context;
            title = "";
            message = "";
            // Defaults are the platform Cancel and OK texts, with both buttons visible, no theme,
            // no custom layout and no auto-close.
            setDefaultNegativeText();   //デフォルト は「CANCEL」 表示
            setPositiveText(android.R.string.ok);   //デフォルト は「OK」 表示
            positiveVisible = true;
            negativeVisible = true;
            customLayoutId = 0;
            theme = 0;
            duration = -1 ;
            messageGravity = Gravity.CENTER;
        }

        public final Builder setTitle(int stringResId) {
            // A resource id of 0 leaves the previous value in place; the same holds for setMessage
            // and setPositiveText.
            if (stringResId != 0) {
                title = context.getResources().getString(stringResId);
            }
            return this;
        }
        public final Builder setMessage(int stringResId) {
            if (stringResId != 0) {
                message = context.getResources().getString(stringResId);
            }
            return this;
        }
        public final  Builder setDefaultNegativeText() {
            // デフォルト は「CANCEL」 表示
            negativeText = context.getResources().getString(android.R.string.cancel);
            return this;
        }
        public final Builder setPositiveText(int stringResId) {
            if (stringResId != 0) {
                positiveText = context.getResources().getString(stringResId);
            }
            return this;
        }
        public final Builder setButtonsVisible(boolean visible) {
            positiveVisible = visible;
            negativeVisible = visible;
            return this;
        }

        // Create Dialog Fragment
        // Builder から Dialog Fragment の生成
        //
        // @return ダイアログ・フラグメント
        public final AgakatDialogFragment create() {

            // 12 is only an initial capacity hint for the Bundle.
            Bundle bundle = new Bundle(12);

            bundle.putString("title_text", title);
            bundle.putString("message_text", message);
            bundle.putString("negative_text", negativeText);
            bundle.putString("positive_text", positiveText);
            bundle.putBoolean("positive_button_visible", positiveVisible);
            bundle.putBoolean("negative_button_visible", negativeVisible);
            bundle.putInt("custom_layout_id", customLayoutId);
            bundle.putInt("message_gravity", messageGravity);
            bundle.putCharSequenceArray("choice_items", items);
            bundle.putBooleanArray("checked_items", checkedItems);
            bundle.putInt("duration", duration);
            // Leaving the key out when theme is 0 lets onCreate fall back to R.style.AgakatDialog.
            if (theme != 0) {
                bundle.putInt("dialog_theme", theme);
            }

            AgakatDialogFragment fragment = new AgakatDialogFragment();
            fragment.setArguments(bundle);

            // The adapter cannot go into the Bundle, so it is set on the new instance directly.
            if (listAdapter != null) {
                fragment.listAdapter = listAdapter;
            }

            return fragment ;

        }

    }
}
