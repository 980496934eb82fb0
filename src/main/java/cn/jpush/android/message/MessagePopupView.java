/*
 * Builds a full-screen popup for a push message entirely in code. It has a title bar with an icon,
 * a scrolling content area (header, three info lines, a rating row, a message heading, message
 * text and a large image) and a bar with two half-screen-width buttons. Callers fill it through
 * the setters and the two show methods. Top and bottom images come from a local file or else a
 * URL, which ImageLoadThread fetches and the handler applies to iconView or bigImageView.
 * showWebPage swaps the whole content area for a WebView that destroyWebView later releases, and
 * all fixed text and asset names come from the labels table built when the class loads.
 */
package cn.jpush.android.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.ui.MessageWebViewClient;
import cn.jpush.android.ui.WebJsInterface;
import cn.jpush.android.device.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 消息弹窗 的界面View
 */
@SuppressLint("ViewConstructor")
public final class MessagePopupView extends LinearLayout {
    /**
     * Screen pixels per dp from the display metrics; used only to size the large image.
     */
    private float density;

	/**
	 * Screen width in pixels; each bottom button gets half of it.
	 */
	private int screenWidth;

	private Context context;

    private LinearLayout outerLayout;
    private LinearLayout titleBar;
    /**
     * Package-private so ImageHandler can set the downloaded top image on it.
     */
    ImageView iconView;
    private TextView titleView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout buttonBar;
    private LinearLayout iconRow;
    private LinearLayout imageContainer;
    private TextView headerView;
    private TextView firstInfo;
    private TextView secondInfo;
    private TextView thirdInfo;
    private TextView footerLabel;
    private TextView messageView;
    /**
     * Package-private so ImageHandler can set the downloaded large image on it.
     */
    ImageView bigImageView;
    private Button rightButton;
    private Button leftButton;
    private WebView webView;

    private BasePushMessage pushMessage;

	/**
	 * Decoded from assets in the constructor; stays null if the asset cannot be opened.
	 */
	private Bitmap checkedIcon = null;
	private Bitmap uncheckedIcon = null;

	/**
	 * Random index into imagePairs, set in the constructor before addIconRow reads it.
	 */
	private int pairIndex = 0;
	/**
	 * Each pair picks the fourth and fifth rating icons, 0 meaning checkedIcon and anything else
	 * uncheckedIcon; e.g. {0,1} after the three leading checked icons gives four checked and one
	 * unchecked.
	 */
	int[][] imagePairs = {{0,0}, {1,1}, {0,1}};

	/**
	 * Written by ImageLoadThread on its own thread for type 0 and read by ImageHandler for code 0;
	 * secondBitmap plays the same role for type and code 1.
	 */
	Bitmap firstBitmap;
	Bitmap secondBitmap;

    /**
     * Created in the constructor before any image load can start, so the loader thread always
     * finds it set.
     */
    Handler handler;

    /**
     * Fifteen strings filled once by the static block; indexes are fixed and referenced throughout
     * the class.
     */
    private static final String[] labels;

    // 解码内置字符串表
    static {
        // Builds the table one string per pass of the outer loop: the current encoded string is
        // copied to a char array, each char is XORed with a key chosen by its position mod 5, and
        // the result is interned and stored.
        String[] table = new String[15];
        String encoded = "";
        // stage starts at -1, so the default branch fills slot 0 first; after that stage n fills
        // slot n+1, and stage 13 fills slot 14, publishes the table as labels and leaves the loop.
        int stage = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            // A one-char string enters the XOR step at once; longer ones reach it after the length
            // check sets pending, and a zero-length string is stored unchanged because 0 <= pos
            // holds on the first check.
            if (length == 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int counter = pos;
                    while (true) {
                        // With a non-zero length this loop always breaks after one char, so each
                        // visit XORs exactly one char and pos then advances by one.
                        char ch = chars[pos];
                        int keyIndex = counter % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 59 : 38 : 35 : 97 : 30));
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = counter;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    // Reached once every char has been processed; the switch on stage decides
                    // which slot receives the string and which string comes next.
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = value;
                            encoded = "";
                            stage = 1;
                            slot = 2;
                            continue outer;
                        case 1:
                            table[slot] = value;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            continue outer;
                        case 2:
                            table[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            continue outer;
                        case 3:
                            table[slot] = value;
                            encoded = "";
                            stage = 4;
                            slot = 5;
                            continue outer;
                        case 4:
                            table[slot] = value;
                            encoded = "";
                            stage = 5;
                            slot = 6;
                            continue outer;
                        case 5:
                            table[slot] = value;
                            encoded = "";
                            stage = 6;
                            slot = 7;
                            continue outer;
                        case 6:
                            table[slot] = value;
                            encoded = "";
                            stage = 7;
                            slot = 8;
                            continue outer;
                        case 7:
                            table[slot] = value;
                            encoded = "";
                            stage = 8;
                            slot = 9;
                            continue outer;
                        case 8:
                            table[slot] = value;
                            encoded = "";
                            stage = 9;
                            slot = 10;
                            continue outer;
                        case 9:
                            table[slot] = value;
                            encoded = "";
                            stage = 10;
                            slot = 11;
                            continue outer;
                        case 10:
                            table[slot] = value;
                            encoded = "";
                            stage = 11;
                            slot = 12;
                            continue outer;
                        case 11:
                            table[slot] = value;
                            encoded = "";
                            stage = 12;
                            slot = 13;
                            continue outer;
                        case 12:
                            table[slot] = value;
                            slot = 14;
                            encoded = "";
                            stage = 13;
                            continue outer;
                        case 13:
                            table[slot] = value;
                            labels = table;
                            break outer;
                        default:
                            table[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            continue outer;
                    }
                }
                pending = 1;
            }
        }
    }

	@SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    public MessagePopupView(Context context, BasePushMessage pushMessage) {
        // No attribute set is passed, so all styling below is applied in code.
        super(context, null);
        // The handler binds to the looper of the thread running this constructor, so downloaded
        // images are applied on that thread.
        this.handler = new ImageHandler(this);
        Logger.debug();
        this.context = context;
        this.pushMessage = pushMessage;

        // 获取屏幕宽度（底部按钮宽度取其一半）
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;

        // Loads both rating icons from the assets named by labels[2] and labels[6]; an IOException
        // leaves any icon not yet decoded null, which addIconRow handles.
        try {
			AssetManager am = this.context.getAssets();
			InputStream in = am.open(labels[2]);
			checkedIcon = BitmapFactory.decodeStream(in);
			in.close();
			in = am.open(labels[6]);
			uncheckedIcon = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
		}
		// Range is 0 to imagePairs.length - 1, i.e. 0 to 2; this must be set before addIconRow
		// runs below.
		pairIndex = new Random().nextInt(imagePairs.length);

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT in every LayoutParams of this class.
        LayoutParams params1 = new LayoutParams(-1, -1);
        this.setLayoutParams(params1);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(5, 5, 5, 5);

       //最外层布局
        outerLayout = new LinearLayout(this.context);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.setGravity(Gravity.CENTER);
        outerLayout.setPadding(1, 1, 1, 1);
        // The 1-pixel padding over a grey background shows as a thin grey border around the popup,
        // and 1-pixel top margins further down reveal the same grey as separator lines.
        outerLayout.setBackgroundColor(Color.rgb(117, 117, 117));
        this.addView(outerLayout, params1);

        //标题栏与图标部分
        LayoutParams params2 = new LayoutParams(-1, 75);
        // Title bar height (75) and icon size (72×72) are raw pixels, not scaled by density.
        titleBar = new LinearLayout(this.context);
        titleBar.setBackgroundColor(Color.rgb(0, 160, 200));
        titleBar.setPadding(5, 5, 5, 5);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity((Gravity.CENTER));
        outerLayout.addView(titleBar, params2);

		params2 = new LayoutParams(72, 72);
		iconView = new ImageView(this.context);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Default icon from the labels[8] asset, later replaced by showTopImage or the handler; an
		// asset that cannot be opened leaves the icon empty.
		try {
			AssetManager am = this.context.getAssets();
			Bitmap bmp = BitmapFactory.decodeStream(am.open(labels[8]));
			if (bmp != null)
			    iconView.setImageBitmap(bmp);
		} catch (IOException e) {
        }


        titleBar.addView(iconView, params2);

        params2 = new LayoutParams(-1, -2);

        titleView = new TextView(this.context);
        titleView.setMaxEms(10);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(15, 0, 0, 0);
        titleView.setTextSize(20);

        titleBar.addView(titleView, params2);

        //内容部分
        params2 = new LayoutParams(-1, -2);

        scrollView= new ScrollView(this.context);

        // Weight 1 gives the scroll area all the height left between the title bar and the button
        // bar.
        params2.weight= 1;
        outerLayout.addView(scrollView, params2);
        params2 = new LayoutParams(-1, -2);
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, params2);

        // Shared by the header and the message heading.
        LayoutParams labelParams = new LayoutParams(-1, -2);
        labelParams.setMargins(0, 1, 0, 0);

        headerView = new TextView(this.context);
        headerView.setPadding(20, 5, 0, 5);
        headerView.setBackgroundColor(Color.rgb(229, 229, 229));
        headerView.setText(labels[5]);
        headerView.setTextColor(Color.BLACK);
        headerView.setTextSize(15);
        contentLayout.addView(headerView, labelParams);

        params2 = new LayoutParams(-1, -2);
        params2.setMargins(0, 1, 0, 0);

        LinearLayout infoRow = new LinearLayout(this.context);
        infoRow.setBackgroundColor(Color.rgb(247, 248, 249));
        infoRow.setGravity(Gravity.CENTER);
        contentLayout.addView(infoRow, params2);

        // params3 is shared by the three info lines, each sized to its text.
        LayoutParams params3 = new LayoutParams(-2, -2);
        LayoutParams textAreaParams = new LayoutParams(-2, -2);
        textAreaParams.weight= 1;

        LinearLayout textArea = new LinearLayout(this.context);
        textArea.setOrientation(LinearLayout.VERTICAL);
        infoRow.addView(textArea, textAreaParams);

        firstInfo = new TextView(this.context);
        firstInfo.setPadding(20, 10, 5, 5);
        firstInfo.setTextColor(Color.BLACK);
        firstInfo.setTextSize(12);
        textArea.addView(firstInfo, params3);

        secondInfo = new TextView(this.context);
        secondInfo.setPadding(20, 5, 5, 5);
        secondInfo.setTextColor(Color.BLACK);
        secondInfo.setTextSize(12);
        textArea.addView(secondInfo, params3);

        thirdInfo = new TextView(this.context);
        thirdInfo.setPadding(20, 5, 5, 10);
        thirdInfo.setTextColor(Color.BLACK);
        thirdInfo.setTextSize(12);
        textArea.addView(thirdInfo, params3);

        params2 = new LayoutParams(-2, -2);
        textAreaParams.weight= 1;
        iconRow = new LinearLayout(this.context);
        iconRow.setOrientation(LinearLayout.VERTICAL);
        iconRow.setGravity(Gravity.CENTER);
        // The 100-pixel right padding keeps the rating row away from the right edge of the info
        // row.
        iconRow.setPadding(0, 0, 100, 0);
        infoRow.addView(iconRow, params2);

		// Relies on checkedIcon, uncheckedIcon and pairIndex already being set above.
		addIconRow(iconRow);

        // Heading shown above messageView; setMessage shows and hides it together with the
        // message.
        footerLabel = new TextView(this.context);
        footerLabel.setBackgroundColor(Color.rgb(229, 229, 229));
        headerView.setTextSize(15);
        footerLabel.setPadding(20, 5, 5, 5);
        footerLabel.setTextColor(Color.BLACK);
        footerLabel.setText(labels[4]);
        contentLayout.addView(footerLabel, labelParams);

        params2 = new LayoutParams(-1, -2);
        params2.setMargins(0, 1, 0, 0);
        messageView = new TextView(this.context);
        messageView.setBackgroundColor(Color.rgb(247, 248, 249));
        messageView.setTextSize(12);
        messageView.setPadding(20, 20, 20, 20);
        messageView.setTextColor(Color.BLACK);
        contentLayout.addView(messageView, params2);

        params2 = new LayoutParams(-1, -2);
        imageContainer = new LinearLayout(this.context);
        imageContainer.setOrientation(LinearLayout.VERTICAL);
        imageContainer.setGravity(Gravity.CENTER);
        imageContainer.setPadding(0, 20, 0, 0);
        contentLayout.addView(imageContainer, params2);

	    // Sized in dp: 220×300 scaled by density, e.g. 660×900 pixels at density 3.0.
	    params2 = new LayoutParams((int)(220.0F * density), (int)(300.0F * density));
	    bigImageView = new ImageView(context);
	    bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    try {
		    AssetManager am = this.context.getAssets();
		    // Placeholder large image from the labels[7] asset until showBottomImage or the
		    // handler replaces it.
		    Bitmap bmp = BitmapFactory.decodeStream(am.open(labels[7]));
		    if (bmp != null)
			    bigImageView.setImageBitmap(bmp);
	    } catch (IOException e) {
	    }
        imageContainer.addView(bigImageView, params2);

        //底部按钮部分
        params2 = new LayoutParams(-1, -2);
        buttonBar = new LinearLayout(this.context);
        buttonBar.setBackgroundColor(Color.rgb(0, 160, 200));
        buttonBar.setPadding(5, 5, 5, 5);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity((Gravity.CENTER));
        outerLayout.addView(buttonBar, params2);

		// Integer division, e.g. a 1080-pixel screen gives two 540-pixel buttons.
		int buttonWidth = screenWidth / 2;

		params2 = new LayoutParams(buttonWidth, -2);

        leftButton = new Button(context);
        leftButton.setText(labels[1]);
        buttonBar.addView(leftButton, params2);

        rightButton = new Button(context);
        rightButton.setText(labels[3]);
        buttonBar.addView(rightButton, params2);

    }

	/**
	 * Adds five rating icons and a random count below them: three checkedIcon icons only if that
	 * asset loaded, then two picked by imagePairs[pairIndex], so a failed load shortens the row to
	 * two.
	 */
	private void addIconRow(LinearLayout iconRow) {
		LayoutParams params3;
		params3 = new LayoutParams(-2, -2);

		LinearLayout starLayout = new LinearLayout(context);
		starLayout.setOrientation(LinearLayout.HORIZONTAL);
		starLayout.setGravity(Gravity.CENTER);
		iconRow.addView(starLayout, params3);

		if (checkedIcon != null) {
			for (int i = 0; i < 3; i++) {
				ImageView icon = new ImageView(context);
				icon.setImageBitmap(checkedIcon);
				starLayout.addView(icon, params3);
			}
		}

		int[] pair = imagePairs[pairIndex];
		// The else branch applies only to a pair whose length is not two.
		if (pair.length == 2) {
			ImageView icon = new ImageView(context);
			icon.setImageBitmap(pair[0]==0 ? checkedIcon : uncheckedIcon);
			starLayout.addView(icon, params3);

			icon = new ImageView(context);
			icon.setImageBitmap(pair[1]==0 ? checkedIcon : uncheckedIcon);
			starLayout.addView(icon, params3);
		} else {
			for(int i=0; i<2; i++) {
				ImageView icon = new ImageView(context);
				icon.setImageBitmap(uncheckedIcon);
				starLayout.addView(icon, params3);
			}
		}

		// The count is uniform in 200 to 2199: nextInt(2000) gives 0 to 1999, plus 200, and the
		// labels[9] text follows it.
		Random random = new Random();
		TextView ratingView = new TextView(context);
		ratingView.setPadding(10, 5, 5, 5);
		ratingView.setTextSize(15);
		String rateTempl = labels[9];
		ratingView.setText(String.valueOf(random.nextInt(2000) + 200)
				+ rateTempl);
		iconRow.addView(ratingView, params3);
	}

	/**
	 * Each call starts a new thread; its result arrives later through the handler, with a message
	 * code equal to imageType.
	 */
	private void loadImageAsync(String url, int imageType) {
		new ImageLoadThread(this, url, imageType).start();
	}

    /**
     * Only a WebView created by showWebPage can be destroyed here; before one exists webView is
     * null and nothing happens, and the field is not cleared afterwards.
     */
    public final void destroyWebView() {
        WebView wv = webView;
        if (wv != null) {
            wv.destroy();
        }
    }

    public final void setLeftClickListener(View.OnClickListener listener){
        if (leftButton != null)
	        leftButton.setOnClickListener(listener);
    }

    public final void setTitle(String title) {
        if (titleView != null) {
            // A null or empty title hides the view, but the text is still assigned.
            titleView.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
            titleView.setText(title);
        }
    }

	/**
	 * Hides the title bar and replaces all content with a JavaScript-enabled WebView that loads
	 * url with caching off and exposes a WebJsInterface under the labels[13] name; the left button
	 * shows only when goback is true and the right button always shows.
	 */
	@SuppressWarnings("deprecation")
	public final void showWebPage(String url, boolean goback, boolean gotoBody) {

        StringBuilder sb = new StringBuilder(labels[11]);
        sb.append(url);
        sb.toString();
        Logger.debug();

        // Does nothing when the content area is missing; titleBar, leftButton and rightButton are
        // used without their own checks, relying on the constructor building all of them.
        if (contentLayout != null) {
            titleBar.setVisibility(View.GONE);

            // Removes every view built in the constructor, so later text setters update views that
            // are no longer shown.
            contentLayout.removeAllViews();

            LayoutParams params;
            params = new LayoutParams(-1, -2);
            params.weight = 1;

            // Each call creates a new WebView and overwrites webView, so destroyWebView reaches
            // only the latest one.
            webView = new WebView(context);
            webView.clearCache(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName(labels[12]);
            webSettings.setSupportZoom(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.addJavascriptInterface(new WebJsInterface(context, pushMessage), labels[13]);

            webView.setWebViewClient(new MessageWebViewClient(pushMessage));
            webView.loadUrl(url);
            webView.requestFocus();

            contentLayout.addView(webView, params);

            leftButton.setVisibility(goback ? View.VISIBLE : View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setIconRowVisible(boolean visible) {
	    if (iconRow != null) {
		    iconRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	    }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	/**
	 * Returns true when an image source exists: a non-empty iconPath is decoded at once (a file
	 * that fails to decode still returns true and keeps the old image), otherwise a URL accepted
	 * by MessageDispatcher.isValidUrl is fetched in the background as type 0.
	 */
	public final boolean showTopImage(MessageInfo messageInfo) {
		if (iconView != null) {
			iconView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(messageInfo.iconPath)) {
				Bitmap bmp = BitmapFactory.decodeFile(messageInfo.iconPath);
				if (bmp != null)
					iconView.setImageBitmap(bmp);
			} else if (MessageDispatcher.isValidUrl(messageInfo.iconUrl)) {
                loadImageAsync(messageInfo.iconUrl, 0);
			} else
                return false;
            return true;
		}
		return false;
	}

	public final void setRightClickListener(View.OnClickListener listener) {
        if (rightButton != null)
	        rightButton.setOnClickListener(listener);
    }

    /**
     * Formats appName into the labels[10] template; the text is set even when an empty name hides
     * the view.
     */
    public final void setFirstInfo(String appName) {
        String infoTemplate = labels[10];
        if (firstInfo != null) {
            firstInfo.setVisibility(!TextUtils.isEmpty(appName)
                    ? View.VISIBLE
                    : View.GONE);

            firstInfo.setText(String.format(infoTemplate, appName));
        }
    }

	/**
	 * Same rules as showTopImage, using imagePath and imageUrl and fetching as type 1 into
	 * bigImageView.
	 */
	public final boolean showBottomImage(MessageInfo messageInfo) {
		if (bigImageView != null){
			bigImageView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(messageInfo.imagePath)) {
				Bitmap bmp = BitmapFactory.decodeFile(messageInfo.imagePath);
				if (bmp != null)
					bigImageView.setImageBitmap(bmp);
			} else if (MessageDispatcher.isValidUrl(messageInfo.imageUrl)) {
                loadImageAsync(messageInfo.imageUrl, 1);
			} else
                return false;
            return true;
		}
		return false;
	}

    /**
     * Same pattern as setFirstInfo, using the labels[0] template.
     */
    public final void setSecondInfo(String infoText) {

        String infoTemplate = labels[0];
        if (secondInfo != null) {
            secondInfo.setVisibility(!TextUtils.isEmpty(infoText)
                    ? View.VISIBLE
                    : View.GONE);

            secondInfo.setText(String.format(infoTemplate, infoText));
        }
    }

    /**
     * Same pattern as setFirstInfo, using the labels[14] template.
     */
    public final void setThirdInfo(String infoText) {

        String infoTemplate = labels[14];
        if (thirdInfo != null) {
            thirdInfo.setVisibility(!TextUtils.isEmpty(infoText)
                    ? View.VISIBLE
                    : View.GONE);

            thirdInfo.setText(String.format(infoTemplate, infoText));
        }
    }

    /**
     * The message heading follows messageView's visibility, so an empty message hides both, while
     * the text is still assigned.
     */
    public final void setMessage(String message) {
        if (messageView != null) {
            if (!TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.VISIBLE);
                if (footerLabel != null)
                    footerLabel.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
                if (footerLabel != null)
                    footerLabel.setVisibility(View.GONE);
            }
            messageView.setText(message);
        }
    }

}
