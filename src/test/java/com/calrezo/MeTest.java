/*
 * Checks the Me tab, the profile editor, the profile details and image viewer, and the settings
 * screens against both the login user that MyAppliction stores and the server's record for the
 * same account. Small helpers chain the common moves: open clicks a view and starts the screen it
 * launched, save types into an Edit screen and waits for it to finish, and password fills and
 * submits the password dialog. Some tests run steps inside offline to check that the network-error
 * toast appears and that the latest dialog, the load mask, is no longer showing. Every test first
 * registers and logs in P, and later steps read back what earlier steps saved.
 */
package com.calrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrezo.activity.AboutActivity;
import com.calrezo.activity.ChoiceSectionAndUpload;
import com.calrezo.activity.WelcomeActivity;
import com.calrezo.activity.WelcomeIndexActivity;
import com.calrezo.activity.main.MeActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.activity.me.BindingPhoneActivity;
import com.calrezo.activity.me.ChangeEmailTwoActivity;
import com.calrezo.activity.me.ChangePasswordActivity;
import com.calrezo.activity.me.ChangePhoneTwoActivity;
import com.calrezo.activity.me.EditCollageActivity;
import com.calrezo.activity.me.EditInterestsActivity;
import com.calrezo.activity.me.EditMomentActivity;
import com.calrezo.activity.me.EditNameActivity;
import com.calrezo.activity.me.EditOccupationActivity;
import com.calrezo.activity.me.EditProfileActivity;
import com.calrezo.activity.me.PhoneMainActivity;
import com.calrezo.activity.me.SetEmailActivity;
import com.calrezo.activity.me.SettingActivity;
import com.calrezo.activity.me.UserInfoDetailsActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.User;
import com.calrezo.service.FloatViewService;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.ImageDetailActivity;

import io.rong.imkit.RongIM;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Me, edit profile, profile details and the image viewer, settings. */
public class MeTest extends AppTest {
	/**
	 * Each test registers this number, so server.user(P) and logIn(P) both refer to the same
	 * account.
	 */
	private static final String P = "13800000001";

	/** Clicks the view and starts the screen it opened, with the intent it sent. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		click(from, id);
		// Returns the started screen so the caller can drive it; the click must have launched a
		// screen of class cls.
		return next(from, cls);
	}

	/** Types the value into an Edit* screen and saves it. */
	private static void save(Activity edit, String value) {
		// The Edit screens share the ed_content and tv_done ids, so one helper saves any of them.
		// The wait ends when the screen finishes, which this helper takes as a completed save.
		type(edit, R.id.ed_content, value);
		click(edit, R.id.tv_done);
		waitFor(edit.getClass().getSimpleName() + " to save", edit::isFinishing);
	}

	/** Opens the password dialog by the click and sends the password. */
	private static void password(Activity from, int id, String password) {
		click(from, id);
		// The dialog the click opened is the latest one recorded; et_pwd and tv_login are driven
		// directly with no wait, so callers wait for the toast or screen that follows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_pwd)).setText(password);
		dialog.findViewById(R.id.tv_login).performClick();
	}

	@Test
	public void theMeTabShowsTheProfileSharesTheInviteAndLogsOut() throws Exception {
		User alice = registerAndLogIn(P, "alice");
		// Gender and location are set on the server before logIn, so the refreshed login user
		// carries them into the Me tab.
		postAs(alice, URL.PRL_SETTING, "gender", "Female", "location", "Shanghai-Xuhui");
		logIn(P);
		// The saved phone and password are put in UserInfo so the logout below can be seen
		// clearing the phone to an empty string.
		prefs("UserInfo").edit().putBoolean("isFirstOpen", false).putString("phone", P).putString("password", PASSWORD)
				.commit();
		NewMainViewActivity main = start(NewMainViewActivity.class);
		click(main, R.id.four);
		// The activity behind the fourth tab, which the click on R.id.four has just shown.
		Activity me = tab(main, "four");
		assertEquals("alice", text(me, R.id.tv_name));
		assertEquals("China", text(me, R.id.tv_country));
		assertEquals("Shanghai-Xuhui", text(me, R.id.tv_location));
		// Female maps to the sex_female drawable, checked by the resource it was built from.
		assertEquals(R.drawable.sex_female, shadowOf(me.findViewById(R.id.iv_sex).getBackground()).getCreatedFromResId());

		click(me, R.id.ll_share);
		Intent chooser = started(me);
		// Sharing goes through a chooser that wraps an ACTION_SEND whose text names the inviting
		// user.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Your friend alice invited you to use CalreZo."));

		// the server has already forgotten this login: its message, and nothing is cleared
		postAs(alice, URL.USER_LOGOUT);
		click(me, R.id.ll_logout);
		waitForToast("Your login has expired, please log in again");
		// After the refused logout, the stored login user is still there.
		assertNotNull(MyAppliction.getLoginUser());

		logIn(P);
		// Rong must be connected first, so the logout can be seen disconnecting it.
		waitFor("Rong to connect", () -> RongIM.getInstance().isConnected());
		click(me, R.id.ll_logout);
		// the old screens are cleared
		assertStartsClearing(main, WelcomeActivity.class);
		// A real logout empties the server's openid and the saved phone, drops the login user and
		// clears isLogin.
		assertEquals("", server.user(P).get("openid"));
		assertEquals("", prefs("UserInfo").getString("phone", null));
		assertNull(MyAppliction.getLoginUser());
		assertFalse(MyAppliction.isLogin);
		assertFalse(RongIM.getInstance().isConnected());
		// Once logged out, WelcomeIndexActivity leads on to WelcomeActivity.
		waitForStart(start(WelcomeIndexActivity.class), WelcomeActivity.class);
	}

	@Test
	public void editProfileSavesEveryRowOnTheServerAndInTheStoredUser() throws Exception {
		registerAndLogIn(P, "alice");
		EditProfileActivity edit = start(EditProfileActivity.class);
		// the Name row opens EditNameActivity
		EditNameActivity name = open(edit, R.id.ll_edit_name, EditNameActivity.class);
		type(name, R.id.ed_content, "");
		click(name, R.id.tv_done);
		// The empty-name check runs at once, so the latest toast is read without waiting, and the
		// screen stays open.
		assertEquals("Please enter a user name.", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		save(name, "bob");
		// Each row opens its own Edit screen from the same EditProfileActivity and is saved before
		// the next row is opened.
		save(open(edit, R.id.ll_edit_moment, EditMomentActivity.class), "Hello");
		save(open(edit, R.id.ll_edit_collage, EditCollageActivity.class), "MIT");
		save(open(edit, R.id.ll_edit_occupation, EditOccupationActivity.class), "Doctor");
		EditInterestsActivity interests = open(edit, R.id.ll_edit_interests, EditInterestsActivity.class);
		// The interests screen shows its own hint in tv_tips.
		assertEquals("Please enter interests", text(interests, R.id.tv_tips));
		save(interests, "Chess");

		click(edit, R.id.ll_edit_sex);
		// inDialog taps tv_female in the gender dialog; the row text updates once the save has
		// come back.
		inDialog(R.id.tv_female);
		waitFor("the gender", () -> "Female".equals(text(edit, R.id.tv_edit_sex)));

		ChoiceSectionAndUpload country = open(edit, R.id.ll_edit_nationality, ChoiceSectionAndUpload.class);
		ListView countries = (ListView) country.findViewById(R.id.lv_country);
		waitFor("the countries", () -> countries.getAdapter() != null);
		// Position 3 of the country list, clicked with no row view, is saved as France, as the
		// closing checks expect.
		countries.performItemClick(null, 3, 3);
		waitFor("the nationality to save", country::isFinishing);

		// the provinces and cities are the server's (Locations.parseData)
		pickLocation(edit, R.id.ll_edit_location, 1, 0);
		assertEquals("Shanghai-Huangpu", text(edit, R.id.tv_edit_location));
		// reopened, the city is the first province's
		pickLocation(edit, R.id.ll_edit_location, -1, 1);
		assertEquals("Beijing-Xicheng", text(edit, R.id.tv_edit_location));

		Map<String, String> u = server.user(P);
		User s = MyAppliction.getLoginUser();
		// Both lists follow the same field order, so server and stored user must agree entry by
		// entry.
		assertEquals(Arrays.asList("bob", "Hello", "MIT", "Doctor", "Chess", "Female", "France", "Beijing-Xicheng"),
				Arrays.asList(u.get("username"), u.get("moment"), u.get("college"), u.get("occupation"),
						u.get("interests"), u.get("gender"), u.get("nationality"), u.get("location")));
		assertEquals(Arrays.asList("bob", "Hello", "MIT", "Doctor", "Chess", "Female", "France", "Beijing-Xicheng"),
				Arrays.asList(s.getUsername(), s.getMoment(), s.getCollege(), s.getOccupation(), s.getInterests(),
						s.getGender(), s.getNationality(), s.getLocation()));
	}

	@Test
	public void theCroppedAvatarUploadsAndAFailedUploadShowsTheNetworkError() throws Exception {
		registerAndLogIn(P, "alice");
		EditProfileActivity edit = start(EditProfileActivity.class);
		// The avatar is cropped and uploaded; the server path is copied into the stored user.
		pickAvatar(edit, R.id.rl_profile_photo);
		waitForToast("The photo has been uploaded");
		String smphoto = server.user(P).get("smphoto");
		assertEquals(smphoto, MyAppliction.getLoginUser().getSmphoto());
		Bitmap uploaded = BitmapFactory.decodeStream(new java.net.URL(URL.HTTP_HEAD + smphoto).openStream());
		// The small photo is fetched back over HTTP from HTTP_HEAD plus its path and must decode
		// to 30 by 30.
		assertEquals(Arrays.asList(30, 30), Arrays.asList(uploaded.getWidth(), uploaded.getHeight()));

		pickFromGallery(edit, R.id.rl_profile_photo);

		offline(null, () -> {
			// the failed upload answers "", which must reach the network-error branch
			pickAvatar(edit, R.id.rl_profile_photo);
			waitForToast(NET_ERROR);
			// The latest dialog is the mask shown for the upload; it must be closed once the error
			// shows.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		// an answer without its data: the error shows and the mask goes
		ShadowToast.reset();
		offline("{\"state\":true,\"msg\":\"\"}", () -> {
			// Tapping the location row asks for the locations, and this answer has state true but
			// no data.
			click(edit, R.id.ll_edit_location);
			waitForToast(NET_ERROR);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void ownProfileDetailsComeFromTheServerAndTheAvatarOpensTheFullImage() throws Exception {
		User a = registerAndLogIn(P, "alice");
		// The moment, college, one question and one accepted own answer give the values the
		// details screen reads back; the question and answers counts are 1 and 1.
		postAs(a, URL.PRL_SETTING, "moment", "Hi", "college", "MIT");
		String q = postAs(a, URL.ADD_QUESTION, "content", "Where?").getJSONObject("data").getString("questid");
		postAs(a, URL.ACCEPT_REPLY, "questid", q, "replyid", reply(a, q, "", "Here"));
		// A 40 by 30 picture becomes the profile photo; its full width of 40 is checked at the
		// end.
		HttpUtils.uploadFile(picture("pic.png", 40, 30).getPath(), URL.SET_PHOTO);
		// an image screen left with its image not found: later loads leave its spinner alone
		ActivityController<ImageDetailActivity> left = controller(ImageDetailActivity.class,
				new Intent().putExtra("url", URL.HTTP_HEAD + server.user(P).get("smphoto") + ".gone"));
		// The view is kept past destroy so its visibility can be checked after the avatar has
		// loaded elsewhere.
		View spinner = left.get().findViewById(R.id.loading);
		left.pause().stop().destroy();

		UserInfoDetailsActivity details = start(UserInfoDetailsActivity.class);
		waitFor("the profile", () -> "alice".equals(text(details, R.id.tv_name)));
		assertEquals(Arrays.asList("2", "1", "1", "Hi", "MIT", "China"),
				Arrays.asList(text(details, R.id.tv_level), text(details, R.id.tv_question),
						text(details, R.id.tv_answers), text(details, R.id.tv_moment),
						text(details, R.id.tv_collage), text(details, R.id.tv_coutry)));
		ImageView avatar = (ImageView) details.findViewById(R.id.iv_usericon);
		// A non-null drawable marks that the avatar image has loaded.
		waitFor("the avatar", () -> avatar.getDrawable() != null);
		assertEquals(View.VISIBLE, spinner.getVisibility());

		ImageDetailActivity image = open(details, R.id.iv_usericon, ImageDetailActivity.class);
		// The viewer gets the full profilephoto as url and the smphoto as sm_url. It is awaited
		// until its spinner is GONE, and a width of 40 shows the full image is the one displayed.
		assertEquals(URL.HTTP_HEAD + server.user(P).get("profilephoto"), image.getIntent().getStringExtra("url"));
		assertEquals(URL.HTTP_HEAD + server.user(P).get("smphoto"), image.getIntent().getStringExtra("sm_url"));
		waitFor("the full image", () -> image.findViewById(R.id.loading).getVisibility() == View.GONE);
		ImageView view = (ImageView) image.findViewById(R.id.image);
		assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void settingsBindASecondPhoneAndChangeThePhoneAfterThePassword() throws Exception {
		registerAndLogIn(P, "alice");
		SettingActivity setting = start(SettingActivity.class);
		// An 11-digit phone shows its first three and last four digits with four stars between:
		// 13800000001 becomes 138****0001.
		assertEquals("138****0001", text(setting, R.id.tv_phone));
		PhoneMainActivity phones = open(setting, R.id.ll_phone, PhoneMainActivity.class);
		click(phones, R.id.ll_phone2);
		Intent sent = waitForStart(phones, BindingPhoneActivity.class);
		BindingPhoneActivity bind = start(BindingPhoneActivity.class, sent);
		click(bind, R.id.tv_done);
		assertEquals("Can't be empty.", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_content, "13900000002");
		click(bind, R.id.tv_done);
		waitFor("the bound phone", bind::isFinishing);
		// handBack delivers the binding screen's result to the phone screen for the intent it
		// sent, which refreshes tv_phone2.
		handBack(phones, sent, bind);
		assertEquals("13900000002", text(phones, R.id.tv_phone2));
		assertEquals("13900000002", server.user(P).get("phone_1"));
		assertEquals("13900000002", MyAppliction.getLoginUser().getPhone_1());
		// the bound phone is not stored as the email
		assertNotEquals("13900000002", MyAppliction.getLoginUser().getEmail());

		// The correct password opens ChangePhoneTwoActivity. After the change, the account is
		// found on the server under the new number and the stored user carries it.
		password(phones, R.id.tv_next, PASSWORD);
		ChangePhoneTwoActivity change = next(phones, ChangePhoneTwoActivity.class);
		type(change, R.id.et_content, "13700000003");
		click(change, R.id.tv_done);
		waitForToast("The phone number has been changed");
		assertEquals("alice", server.user("13700000003").get("username"));
		assertEquals("13700000003", MyAppliction.getLoginUser().getPhone());
	}

	@Test
	public void answersThatCantBeReadShowTheNetworkErrorAndTakeTheMaskDown() throws Exception {
		registerAndLogIn(P, "alice");
		offline("{}", () -> {
			start(UserInfoDetailsActivity.class);
			waitForToast(NET_ERROR);
			// fields and screens are parallel: fields[i] is the input on screens.get(i).
			// EditCollageActivity uses ed_content and the other two use et_content, and the loop
			// bound 3 matches both arrays.
			int[] fields = { R.id.ed_content, R.id.et_content, R.id.et_content };
			List<Class<? extends Activity>> screens = Arrays.asList(EditCollageActivity.class, BindingPhoneActivity.class,
					ChangePhoneTwoActivity.class);
			ShadowToast.reset();
			// A logout whose answer cannot be read shows the network error too.
			click(start(MeActivity.class), R.id.ll_logout);
			waitForToast(NET_ERROR);
			for (int i = 0; i < 3; i++) {
				ShadowToast.reset();
				Activity screen = start(screens.get(i));
				type(screen, fields[i], "13900000002");
				click(screen, R.id.tv_done);
				waitForToast(NET_ERROR);
				// After each failed save, the mask is no longer showing.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	@Test
	public void theEmailRowSetsAnEmailOrChangesItWithACode() throws Exception {
		registerAndLogIn(P, "alice");
		SettingActivity setting = start(SettingActivity.class);
		SetEmailActivity set = open(setting, R.id.ll_email, SetEmailActivity.class);
		type(set, R.id.et_content, "old@example.com");
		password(set, R.id.tv_next, "wrong1");
		waitForToast("Wrong password");
		// A wrong password leaves the server email empty.
		assertEquals("", server.user(P).get("email"));
		password(set, R.id.tv_next, PASSWORD);
		waitForToast("The email has been set");
		// Logging in again refreshes the stored user, so the email row now opens the change screen
		// instead of the set screen.
		logIn(P);

		ChangeEmailTwoActivity change = open(setting, R.id.ll_email, ChangeEmailTwoActivity.class);
		type(change, R.id.et_email, "new@example.com");
		click(change, R.id.tv_verificationcode);
		waitForToast("The verification code has been sent");
		String code = server.codeFor("new@example.com");
		// The wrong code is chosen to differ from the real one: if the server code is 1234, 4321
		// is typed, otherwise 1234.
		type(change, R.id.et_verification, "1234".equals(code) ? "4321" : "1234");
		click(change, R.id.tv_done);
		waitForToast("Verification code error");
		assertEquals("old@example.com", server.user(P).get("email"));
		type(change, R.id.et_verification, code);
		click(change, R.id.tv_done);
		waitForToast("The email has been changed"); // through changeEmail.do
		// A successful change restarts NewMainViewActivity clearing the old screens, and the new
		// email reaches both the server and UserInfo.
		assertStartsClearing(change, NewMainViewActivity.class);
		assertEquals("new@example.com", server.user(P).get("email"));
		assertEquals("new@example.com", prefs("UserInfo").getString("email", null));
	}

	@Test
	public void settingsChangeThePasswordShowAboutAndSwitchTheTranslator() throws Exception {
		registerAndLogIn(P, "alice");
		// a phone shorter than 11 digits
		User user = MyAppliction.getLoginUser();
		// A 7-digit phone is shown as it is, with no stars.
		user.setPhone("5550123");
		MyAppliction.setUser(user);
		Robolectric.buildService(FloatViewService.class).create();
		// Creating the service sets up its static mFloatLayout, which is read here so the
		// translator switch can be seen changing it.
		View floating = ReflectionHelpers.getStaticField(FloatViewService.class, "mFloatLayout");
		SettingActivity setting = start(SettingActivity.class);
		assertEquals("5550123", text(setting, R.id.tv_phone));

		click(setting, R.id.ll_tran);
		// Each tap on ll_tran flips isCanSee in the Setting prefs and shows or hides the floating
		// layout to match.
		assertFalse(prefs("Setting").getBoolean("isCanSee", true));
		assertEquals(View.GONE, floating.getVisibility());
		click(setting, R.id.ll_tran);
		assertTrue(prefs("Setting").getBoolean("isCanSee", false));
		assertEquals(View.VISIBLE, floating.getVisibility());

		AboutActivity about = open(setting, R.id.ll_about, AboutActivity.class);
		// The About screen shows Version followed by the package's versionName.
		assertEquals("Version " + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
				text(about, R.id.tv_version));

		// A wrong password only toasts; the correct one opens ChangePasswordActivity.
		password(setting, R.id.ll_forget, "wrong1");
		waitForToast("Wrong password");
		password(setting, R.id.ll_forget, PASSWORD);
		ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
		type(change, R.id.et_pwd1, "newpass1");
		type(change, R.id.et_pwd2, "newpass1");
		click(change, R.id.tv_done);
		waitFor("the new password", change::isFinishing);
		// The server stores the new password as md5x3 of the typed text.
		assertEquals(md5x3("newpass1"), server.user(P).get("password"));
	}
}
