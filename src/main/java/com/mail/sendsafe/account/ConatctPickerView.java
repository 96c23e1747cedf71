/*
 * Shows a profile for the email address passed in the "emailview" extra, with a collapsing app
 * bar. As the bar collapses, the round letter avatar and the title slide and shrink into the
 * toolbar. resetPoints measures start and target screen positions with all animation removed, and
 * translationView interpolates position, avatar size and text size from those points using the bar
 * offset. Positions are measured again after layout and whenever the window gains focus. Two
 * buttons post an add-to-contacts or a block request, and onFinish shows the server's message for
 * each.
 */
package com.mail.sendsafe.account;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.Space;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.helper.AppBarStateChangeListener;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.utils.Utils;

import org.json.JSONObject;

public class ConatctPickerView extends AppCompatActivity implements View.OnClickListener, IItemHandler {

    /**
     * Avatar size in dp when the bar is fully collapsed (offset 1) and fully expanded (offset 0).
     */
    private static final float COLLAPSED_AVATAR_SIZE_DP =32;
    private static final float EXPAND_AVATAR_SIZE_DP = 80;

    private TextDrawable.IBuilder builder = null;
    private ColorGenerator generator = ColorGenerator.MATERIAL;

    AppBarLayout appBarLayout;
    private Toolbar mToolBar;
    private TextView mTitleTextView;
    private ImageView mAvatarImageView;
    private TextView mToolbarTextView;

    private Space mSpace;

    private float mTitleTextSize;

    /**
     * Screen coordinates filled by getLocationOnScreen in resetPoints. translationView reads them,
     * so they must be measured before it runs.
     */
    private int[] mAvatarPoint = new int[2];
    private int[] mSpacePoint = new int[2];
    private int[] mToolbarTextPoint = new int[2];
    private int[] mTitleTextViewPoint = new int[2];


    private String emailAddress;

    private AppBarStateChangeListener mAppBarStateChangeListener;


	private void addToContact() {

		try {
			String names = emailAddress.toString().split("@")[0];
			String url = AppSettings.getInstance(this).getPropertyValue(
					"single_cont");
			JSONObject parameters = new JSONObject();
			parameters.put("email",
					AppPreferences.getInstance(this).getFromStore("email"));
			parameters.put("fname", names.toString());
			parameters.put("lname", names.toString());
			parameters.put("emailid", emailAddress.toString());
			parameters.put("phoneno", "");
			HTTPNewPost mTask = new HTTPNewPost(this, this);
			mTask.userRequest("Please Wait...", 1, url, parameters.toString(),
					1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes translations and restores the original title text size, so resetPoints measures
	 * positions without animation.
	 */
	private void clearAnim(){
        mAvatarImageView.setTranslationX(0);
        mAvatarImageView.setTranslationY(0);

        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        mTitleTextView.setTranslationX(0);
        mTitleTextView.setTranslationY(0);
    }

    private void fetchAvatar(){

		String userNames = emailAddress.toString().split("@")[0];
		int color1 = generator.getColor(emailAddress.toString());
		TextDrawable drawable1 = builder.build(emailAddress.toString().substring(0, 1).trim(), color1);
		mAvatarImageView.setImageDrawable(drawable1);

		mTitleTextView.setText(userNames);

        // Posted to the main looper so the measurement runs after the pending layout pass.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resetPoints();
            }
        });

    }

	/**
	 * Sends the shown address to the same unsubUser endpoint the block screen uses. onFinish case
	 * 2 shows the reply's statusdescription.
	 */
	private void getSearchblock() {
		try {
			String url = AppSettings.getInstance(this).getPropertyValue("unsubUser");
			JSONObject parameters = new JSONObject();
			parameters.put("unsubscribeemail",emailAddress.toString());
			HTTPNewPost mTask = new HTTPNewPost(this, this);
			mTask.userRequest("Please Wait...", 2, url,parameters.toString(),1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetPoints(){
        clearAnim();

        // Uses the expanded size rather than the current width, so the reference point is the same
        // whatever the bar's state.
        final int avatarSize = Utils.convertDpToPixelSize(EXPAND_AVATAR_SIZE_DP, this);

        mAvatarImageView.getLocationOnScreen(mAvatarPoint);
        // Moves x to where an 80dp avatar centred on the current one would start. If the avatar is
        // measured at 32dp, the point moves left by (80-32)/2 = 24dp.
        mAvatarPoint[0] -= (avatarSize - mAvatarImageView.getWidth()) / 2;


        mSpace.getLocationOnScreen(mSpacePoint);


        mToolbarTextView.getLocationOnScreen(mToolbarTextPoint);
        // The title's target point sits 16dp to the right of the toolbar title's left edge.
        mToolbarTextPoint[0] += Utils.convertDpToPixelSize(16, this);


        // Measures the title one frame later, after the size reset in clearAnim has been laid out.
        // It then reapplies the current offset so the views do not jump.
        mTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mTitleTextView.getLocationOnScreen(mTitleTextViewPoint);
                translationView(mAppBarStateChangeListener.getCurrentOffset());
            }
        });
    }

    private void setUpAmazingAvatar(){
        mAppBarStateChangeListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

            }

            @Override
            public void onOffsetChanged(State state, float offset) {
                translationView(offset);
            }
        };

        appBarLayout.addOnOffsetChangedListener(mAppBarStateChangeListener);
    }

    private void setUpToolbar(){
        setSupportActionBar(mToolBar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void translationView(float offset){
        // At offset 0 the translation is zero. At offset 1 it equals the gap between the measured
        // avatar point and the Space, which puts the avatar on the Space. The title moves the same
        // way toward the toolbar text point.
        float x = -(mAvatarPoint[0] - mSpacePoint[0]) * offset;
        float y = -(mAvatarPoint[1] - mSpacePoint[1]) * offset;


        float tx = -(mTitleTextViewPoint[0] - mToolbarTextPoint[0]) * offset;
        float ty = -(mTitleTextViewPoint[1] - mToolbarTextPoint[1]) * offset;


        // Size shrinks linearly with offset. At offset 0.5 it is 80 - 48*0.5 = 56dp.
        int avatarSize = Utils.convertDpToPixelSize(EXPAND_AVATAR_SIZE_DP - (EXPAND_AVATAR_SIZE_DP - COLLAPSED_AVATAR_SIZE_DP) * offset, this);
        // Text size moves linearly from the original title size to the toolbar title's size.
        float textSize = mTitleTextSize - (mTitleTextSize - mToolbarTextView.getTextSize()) * offset;

        mAvatarImageView.getLayoutParams().width = avatarSize;
        mAvatarImageView.getLayoutParams().height = avatarSize;

        mAvatarImageView.setTranslationX(x);
        mAvatarImageView.setTranslationY(y);

        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitleTextView.setTranslationX(tx);
        mTitleTextView.setTranslationY(ty);
    }



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addcontact:
			addToContact();
			break;
		case R.id.block_user:
			getSearchblock();
			break;
		default:
			break ;
		}

	}

    @SuppressLint("WrongViewCast")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_view_info);


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        mAvatarImageView = (ImageView) findViewById(R.id.imageView_avatar);
        mToolbarTextView = (TextView) findViewById(R.id.toolbar_title);
        mSpace = (Space) findViewById(R.id.space);
        mTitleTextView = (TextView) findViewById(R.id.textView_title);
        mTitleTextSize = mTitleTextView.getTextSize();

		findViewById(R.id.addcontact).setOnClickListener(this);
		findViewById(R.id.block_user).setOnClickListener(this);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
		((TextView) findViewById(R.id.addcontact)).setTypeface(typeFace);
		((TextView) findViewById(R.id.block_user)).setTypeface(typeFace);
		((TextView) findViewById(R.id.titleinfo)).setTypeface(typeFace);

		// Round avatar showing the user's first character
		builder = TextDrawable.builder()
				.beginConfig()
				.toUpperCase()
				.textColor(Color.WHITE)
				.endConfig()
				.round();

		// With no extras, emailAddress stays null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			emailAddress = bundle.getString("emailview");
			try {
				String userName = emailAddress.toString().split("@")[0];
				int color1 = generator.getColor(emailAddress.toString());
				TextDrawable drawable1 = builder.build(emailAddress.toString().substring(0, 1).trim(), color1);
				mAvatarImageView.setImageDrawable(drawable1);
				mTitleTextView.setText(userName);
				((TextView) findViewById(R.id.email)).setText(emailAddress.toString());
				((TextView) findViewById(R.id.email)).setTypeface(typeFace);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

        // fetchAvatar posts resetPoints, which reads mAppBarStateChangeListener, so
        // setUpAmazingAvatar must run before it.
        setUpToolbar();
        setUpAmazingAvatar();
        fetchAvatar();
    }

	@Override
	public void onError(String url, int viewId) {

	}

	@Override
	public void onFinish(Object response, int what) {

		switch (what) {
			case 1:
				// A reply that is not valid JSON is only logged, and no toast appears.
				if (response != null) {
					try {
						JSONObject json = new JSONObject(response.toString());
						Toast.makeText(this,json.optString("msg"), Toast.LENGTH_SHORT).show();
						break;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			break;
		case 2:
			if (response != null) {

				try{
					JSONObject objJ = new JSONObject(response.toString());
						if(objJ.optString("status").equalsIgnoreCase("0")){
						Toast.makeText(this,	objJ.optString("statusdescription"), Toast.LENGTH_SHORT).show();
						} else {
					Toast.makeText(this , objJ.optString("statusdescription") , Toast.LENGTH_SHORT).show();
						}

				}catch(Exception e){
					e.printStackTrace();
				}


			}

			break;
		}

	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Positions are measured again only when the window gains focus, since on-screen locations
        // are reliable once layout has finished.
        if (hasFocus){
            resetPoints();
        }
    }
}
