/*
 * Walks the signed-out paths: welcome, email and phone login, email and phone sign-up with
 * verification codes, the profile setup after sign-up, the forgotten password, the country picker
 * and the agreement screen. Verification codes are read back with server.codeFor. Results are
 * checked in three places: the server record, MyAppliction's login user and login flag, and the
 * UserInfo preferences. pickCountry drives the country screen and hands its result back to the
 * caller, while canLogIn posts to the login URL directly to test a password without any screen.
 * Failure cases run inside offline, so each screen's network-error toast and the closing of its
 * mask can be checked.
 */
package com.calrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.calrezo.activity.AgreementActivity;
import com.calrezo.activity.ChoiceSection;
import com.calrezo.activity.EmailLoginActivity;
import com.calrezo.activity.EmailRegistActivity;
import com.calrezo.activity.EmailRegistTwoActivity;
import com.calrezo.activity.ForgetPasswordOneActivity;
import com.calrezo.activity.ForgetPasswordTwoActivity;
import com.calrezo.activity.PhoneLoginActivity;
import com.calrezo.activity.PhoneRegistActivity;
import com.calrezo.activity.PhoneRegistTwoActivity;
import com.calrezo.activity.UserInfoSettingActivity;
import com.calrezo.activity.WelcomeActivity;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.constant.URL;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;

import java.util.Arrays;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Welcome, logins, sign-ups, forgotten password, country pick, agreement. */
public class SignInTest extends AppTest {
	/** Opens ChoiceSection by the click, taps the country at position and hands the result back. */
	private static ChoiceSection pickCountry(Activity from, int id, int position) {
		// The click must start a screen, and ChoiceSection is then started with that same intent.
		// The list adapter is awaited before the tap, and handBack returns the picked result to
		// from.
		click(from, id);
		Intent sent = started(from);
		ChoiceSection choice = start(ChoiceSection.class, sent);
		ListView list = (ListView) choice.findViewById(R.id.lv_country);
		waitFor("the countries", () -> list.getAdapter() != null);
		list.performItemClick(null, position, position);
		handBack(from, sent, choice);
		return choice;
	}

	private static boolean canLogIn(String phone, String password) throws Exception {
		// The password is sent as md5x3, the same form the server stores; the state field of the
		// answer is the result.
		return new JSONObject(HttpUtils.httpPost(URL.USER_LOGIN, Arrays.<NameValuePair>asList(
				new BasicNameValuePair("phone", phone), new BasicNameValuePair("password", md5x3(password)))))
				.getBoolean("state");
	}

	@Test
	public void welcomeLeadsToLoginSignUpAndLookingAround() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		click(welcome, R.id.tv_login);
		waitForStart(welcome, EmailLoginActivity.class);
		// Login and sign-up leave the welcome screen open.
		click(welcome, R.id.tv_regist);
		waitForStart(welcome, EmailRegistActivity.class);
		assertFalse(welcome.isFinishing());
		// Look around opens main, finishes the welcome screen and leaves the user logged out.
		click(welcome, R.id.tv_look_around);
		waitForStart(welcome, NewMainViewActivity.class);
		assertTrue(welcome.isFinishing());
		assertFalse(MyAppliction.isLogin);
	}

	@Test
	public void emailLoginShowsTheServersRefusalThenLogsInAndTheSavedLoginLogsInAgain() throws Exception {
		// The account is created by posting to the email sign-up URL directly, with the password
		// already hashed.
		post(URL.REGT_BY_EML, "email", "ann@example.com", "password", md5x3(PASSWORD), "username", "ann");
		EmailLoginActivity login = start(EmailLoginActivity.class);
		type(login, R.id.et_phonenum, "ann@example.com");
		type(login, R.id.et_pwd, "wrong1");
		click(login, R.id.tv_next);
		waitForToast("Wrong password");
		// A refused login starts no screen.
		assertNull(started(login));
		assertFalse(MyAppliction.isLogin);

		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.tv_next);
		// A successful login restarts main clearing the old screens.
		assertStartsClearing(login, NewMainViewActivity.class);
		assertTrue(MyAppliction.isLogin);
		assertEquals("ann", MyAppliction.getLoginUser().getUsername());
		assertEquals(server.user("ann@example.com").get("openid"), MyAppliction.getLoginUser().getOpenid());

		// the saved login is what the user typed; it fills in and logs in again
		MyAppliction.isLogin = false;
		login = start(EmailLoginActivity.class);
		assertEquals("ann@example.com", text(login, R.id.et_phonenum));
		assertEquals(PASSWORD, text(login, R.id.et_pwd));
		click(login, R.id.tv_next);
		waitForStart(login, NewMainViewActivity.class);
		assertTrue(MyAppliction.isLogin);
	}

	@Test
	public void phoneLoginShowsTheServersRefusalThenLogsIn() throws Exception {
		register("13800000005", "bob");
		PhoneLoginActivity login = start(PhoneLoginActivity.class);
		type(login, R.id.et_phone, "13800000005");
		type(login, R.id.et_pwd, "wrong1");
		click(login, R.id.tv_next);
		waitForToast("Wrong password");
		assertNull(started(login));
		assertNull(MyAppliction.getLoginUser());

		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.tv_next);
		assertStartsClearing(login, NewMainViewActivity.class);
		assertTrue(MyAppliction.isLogin);
		assertEquals(server.user("13800000005").get("openid"), MyAppliction.getLoginUser().getOpenid());
		// No country was picked, yet 86 is stored as the area code.
		assertEquals("86", prefs("UserInfo").getString("areacode", null));

		// the saved login fills in and logs in again
		MyAppliction.mFinalDb.deleteAll(User.class);
		login = start(PhoneLoginActivity.class);
		assertEquals("13800000005", text(login, R.id.et_phone));
		assertEquals(PASSWORD, text(login, R.id.et_pwd));
		click(login, R.id.tv_next);
		assertStartsClearing(login, NewMainViewActivity.class);
		assertEquals(server.user("13800000005").get("openid"), MyAppliction.getLoginUser().getOpenid());
	}

	@Test
	public void emailSignUpChecksTheCodeThenCreatesAndLogsInTheAccount() {
		EmailRegistActivity regist = start(EmailRegistActivity.class);
		type(regist, R.id.et_email, "cat@example.com");
		click(regist, R.id.tv_verificationcode);
		waitForToast("The verification code has been sent");
		String code = server.codeFor("cat@example.com");
		// The wrong code is chosen to differ from the real one: 1111 if the code is 0000,
		// otherwise 0000.
		type(regist, R.id.et_verification, "0000".equals(code) ? "1111" : "0000");
		click(regist, R.id.tv_next);
		waitForToast("Verification code error");
		assertNull(started(regist));

		type(regist, R.id.et_verification, code);
		click(regist, R.id.tv_next);
		EmailRegistTwoActivity two = next(regist, EmailRegistTwoActivity.class);
		type(two, R.id.et_pwd1, PASSWORD);
		type(two, R.id.et_pwd2, PASSWORD);
		type(two, R.id.et_nickname, "cat");
		click(two, R.id.tv_regist);
		// Sign-up goes on to UserInfoSettingActivity clearing the old screens; the typed password
		// is kept in UserInfo as typed.
		assertStartsClearing(two, UserInfoSettingActivity.class);
		Map<String, String> cat = server.user("cat@example.com");
		assertEquals("cat", cat.get("username"));
		assertEquals(md5x3(PASSWORD), cat.get("password"));
		assertEquals(cat.get("openid"), MyAppliction.getLoginUser().getOpenid());
		assertTrue(MyAppliction.isLogin);
		assertEquals(PASSWORD, prefs("UserInfo").getString("password", null));
	}

	@Test
	public void phoneSignUpCreatesTheAccountFromCountryPhoneAndCode() {
		PhoneRegistActivity regist = start(PhoneRegistActivity.class);
		// Country position 1 is United States, which is later stored as area code 1 and as the
		// nationality.
		pickCountry(regist, R.id.tv_country, 1);
		type(regist, R.id.et_phone, "2025550107");
		click(regist, R.id.tv_verificationcode);
		waitForToast("The verification code has been sent");
		// Once the code is sent, the send-code button is disabled.
		assertFalse(regist.findViewById(R.id.tv_verificationcode).isEnabled());
		type(regist, R.id.et_verification, server.codeFor("2025550107"));
		click(regist, R.id.tv_next);

		PhoneRegistTwoActivity two = next(regist, PhoneRegistTwoActivity.class);
		type(two, R.id.et_pwd1, PASSWORD);
		type(two, R.id.et_pwd2, "secret2");
		type(two, R.id.et_nickname, "dan");
		click(two, R.id.tv_regist);
		// The mismatch is caught at once, so the toast is read directly and no account exists yet.
		assertEquals("Two times the password is not the same.", ShadowToast.getTextOfLatestToast());
		assertNull(server.user("2025550107"));

		type(two, R.id.et_pwd2, PASSWORD);
		click(two, R.id.tv_regist);
		assertStartsClearing(two, UserInfoSettingActivity.class);
		Map<String, String> dan = server.user("2025550107");
		assertEquals("dan", dan.get("username"));
		assertEquals("1", dan.get("areacode"));
		assertEquals("United States", dan.get("nationality"));
		assertEquals(dan.get("openid"), MyAppliction.getLoginUser().getOpenid());
	}

	@Test
	public void profileSetupSavesGenderNationalityLocationAndAvatar() throws Exception {
		registerAndLogIn("13800000007", "eve");
		UserInfoSettingActivity setting = start(UserInfoSettingActivity.class);
		// The Success toast marks that the screen's own loading is done before the rows are
		// driven.
		waitForToast("Success");
		click(setting, R.id.rl_gender);
		inDialog(R.id.tv_female);
		pickCountry(setting, R.id.rl_nationnality, 3);
		assertEquals("France", text(setting, R.id.tv_nationnality));
		// Province 1 with city 2 gives Shanghai-Jing'an; the next call passes province -1 and
		// picks no province.
		pickLocation(setting, R.id.rl_location, 1, 2);
		assertEquals("Shanghai-Jing'an", text(setting, R.id.tv_location));
		// reopened, the city is one of the province shown, not of the one picked before
		pickLocation(setting, R.id.rl_location, -1, 0);
		assertEquals("Beijing-Dongcheng", text(setting, R.id.tv_location));

		// The gallery path runs first; the cropped avatar then uploads and its small photo path
		// reaches the server and the stored user.
		pickFromGallery(setting, R.id.iv_head);
		pickAvatar(setting, R.id.iv_head);
		waitForToast("The photo has been uploaded");
		String smphoto = server.user("13800000007").get("smphoto");
		assertNotEquals("", smphoto);
		assertEquals(smphoto, MyAppliction.getLoginUser().getSmphoto());

		// Next saves the profile and opens main. The server keeps the last location picked, not
		// the first.
		click(setting, R.id.tv_next);
		assertStartsClearing(setting, NewMainViewActivity.class);
		Map<String, String> eve = server.user("13800000007");
		assertEquals("Female", eve.get("gender"));
		assertEquals("France", eve.get("nationality"));
		assertEquals("Beijing-Dongcheng", eve.get("location"));
		assertEquals("Beijing-Dongcheng", MyAppliction.getLoginUser().getLocation());
	}

	@Test
	public void anUnreachableServerShowsTheNetworkErrorAndAFailedUploadTakesTheMaskDown() throws Exception {
		registerAndLogIn("13800000008", "fay");
		UserInfoSettingActivity setting = start(UserInfoSettingActivity.class);
		waitForToast("Success");
		offline(null, () -> {
			// the failed upload answers "", which must reach the error branch
			pickAvatar(setting, R.id.iv_head);
			Dialog mask = ShadowDialog.getLatestDialog();
			// While the upload is pending, the latest dialog is the LoadMask; the error toast must
			// come with that mask closed.
			assertTrue(mask instanceof LoadMask && mask.isShowing());
			waitForToast(NET_ERROR);
			assertFalse(mask.isShowing());

			ShadowToast.reset();
			AgreementActivity agreement = start(AgreementActivity.class);
			waitForToast(NET_ERROR);
			// When the agreement fails to load, the policy text stays empty.
			assertEquals("", text(agreement, R.id.tv_policy));
		});
	}

	@Test
	public void aGarbledAnswerShowsTheNetworkErrorAndTheLocationRowLoadsTheLocationsAgain() throws Exception {
		registerAndLogIn("13800000010", "hal");
		// A one-element array lets the lambda store the screen it starts, so the screen can be
		// used after offline returns.
		UserInfoSettingActivity[] setting = new UserInfoSettingActivity[1];
		// Inside offline the answer is Bad Gateway, and each screen must toast the network error;
		// the checks that follow show its mask closed as well.
		offline("Bad Gateway", () -> {
			setting[0] = start(UserInfoSettingActivity.class);
			waitForToast(NET_ERROR);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			ShadowToast.reset();
			EmailLoginActivity login = start(EmailLoginActivity.class);
			type(login, R.id.et_phonenum, "hal@example.com");
			type(login, R.id.et_pwd, PASSWORD);
			click(login, R.id.tv_next);
			waitForToast(NET_ERROR);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			ShadowToast.reset();
			EmailRegistActivity regist = start(EmailRegistActivity.class);
			type(regist, R.id.et_email, "hal@example.com");
			click(regist, R.id.tv_verificationcode);
			waitForToast(NET_ERROR);

			ShadowToast.reset();
			ForgetPasswordTwoActivity two = start(ForgetPasswordTwoActivity.class,
					new Intent().putExtra("phone", "13800000010").putExtra("verificationCode", "1234"));
			type(two, R.id.et_pwd1, "newpass");
			type(two, R.id.et_pwd2, "newpass");
			click(two, R.id.tv_complete);
			waitForToast(NET_ERROR);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		// the locations did not load: the location row loads them, then opens them
		click(setting[0], R.id.rl_location);
		// Success again marks the locations as loaded, after which pickLocation works as in the
		// setup test.
		waitForToast("Success");
		pickLocation(setting[0], R.id.rl_location, 1, 2);
		assertEquals("Shanghai-Jing'an", text(setting[0], R.id.tv_location));
	}

	@Test
	public void aForgottenPasswordIsResetAfterTheCode() throws Exception {
		register("13800000009", "gus");
		EmailLoginActivity login = start(EmailLoginActivity.class);
		click(login, R.id.tv_forget);
		ForgetPasswordOneActivity one = next(login, ForgetPasswordOneActivity.class);
		// The title reads Forget Password.
		assertEquals("Forget Password", text(one, R.id.tv_title));
		type(one, R.id.et_phone, "13800000009");
		click(one, R.id.tv_verificationcode);
		waitForToast("The verification code has been sent");
		type(one, R.id.et_verification, server.codeFor("13800000009"));
		click(one, R.id.tv_next);

		ForgetPasswordTwoActivity two = next(one, ForgetPasswordTwoActivity.class);
		type(two, R.id.et_pwd1, "newpass");
		type(two, R.id.et_pwd2, "newpas");
		click(two, R.id.tv_complete);
		// The mismatch is checked at once, so the latest toast is read without waiting.
		assertEquals("Two times the password is different.", ShadowToast.getTextOfLatestToast());
		type(two, R.id.et_pwd2, "newpass");
		click(two, R.id.tv_complete);
		waitForToast("The password has been reset");
		assertTrue(two.isFinishing());
		// canLogIn confirms that the new password works and the old one no longer does.
		assertTrue(canLogIn("13800000009", "newpass"));
		assertFalse(canLogIn("13800000009", PASSWORD));
	}

	@Test
	public void theCountryComesBackAsNameAndCodeAndTheAgreementShowsPolicyAndTerms() throws Exception {
		PhoneLoginActivity login = start(PhoneLoginActivity.class);
		ChoiceSection choice = pickCountry(login, R.id.tv_country, 1);
		// The list shows United States +1, the result intent carries United States,+1 with result
		// code 100, and the login screen shows the list form.
		assertEquals("United States +1", ((ListView) choice.findViewById(R.id.lv_country)).getAdapter().getItem(1));
		assertTrue(choice.isFinishing());
		assertEquals(100, shadowOf(choice).getResultCode());
		assertEquals("United States,+1", shadowOf(choice).getResultIntent().getStringExtra("country"));
		assertEquals("United States +1", text(login, R.id.tv_country));

		EmailRegistTwoActivity regist = start(EmailRegistTwoActivity.class);
		click(regist, R.id.tv_agreement);
		AgreementActivity agreement = next(regist, AgreementActivity.class);
		// Policy and terms are fetched directly from their URLs, so the screen text can be
		// compared with the server's content.
		String policy = post(URL.POLICY).getJSONObject("data").getString("content");
		String terms = post(URL.TERMSSERVICE).getJSONObject("data").getString("content");
		waitFor("policy and terms", () -> policy.equals(text(agreement, R.id.tv_policy))
				&& terms.equals(text(agreement, R.id.tv_terms)));
		assertTrue(policy.startsWith("Privacy Policy") && terms.startsWith("Terms of Service"));
	}
}
