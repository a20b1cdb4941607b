/*
 * Drives the bind-phone and invite-code screens against the backend store. Each test makes a phone
 * account with phoneUser, logs in through LoginActivity, starts the screen, types and clicks,
 * waits for the toast, then checks the stored user and the activity's result. The logged-in
 * account is still looked up by its original name PHONE, even after its mobile field changes.
 */
package com.elrovo.artist;

import static com.elrovo.artist.AccountFixtures.giveInviteCode;
import static com.elrovo.artist.AccountFixtures.logIn;
import static com.elrovo.artist.AccountFixtures.phoneUser;
import static com.elrovo.artist.AccountFixtures.smsCode;
import static com.elrovo.artist.AccountFixtures.storedUser;
import static com.elrovo.artist.Fixtures.awaitToast;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.elrovo.activitys.BindInviteCodeActivity;
import com.elrovo.activitys.BindPhoneActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Binding a phone with an SMS code and entering an invite code later. */
public class AccountBindTest extends AppTestBase {

    private static final String PHONE = "13700000004";

    /** A logged-in user binds a new number with the SMS code sent to it. */
    @Test
    public void bindPhoneWithSmsCode() {
        phoneUser(PHONE, "小王");
        logIn(PHONE);
        BindPhoneActivity bind = start(BindPhoneActivity.class);
        type(bind, R.id.phone_et, "13600000005");
        click(bind, R.id.get_check_code_btn);
        settle();
        // Once the code request has gone out and settle() has run, the code button is expected to
        // read "59" instead of its label.
        assertEquals("59", ((Button) bind.findViewById(R.id.get_check_code_btn)).getText().toString());
        // smsCode reads the last code logged for this number, so it has to come after the click
        // that sent it.
        type(bind, R.id.chekc_code_et, smsCode("13600000005"));
        click(bind, R.id.bind_phone_btn);
        awaitToast("手机号码绑定成功！");

        // The account is still found by its login name PHONE; only its stored mobile field now
        // holds the bound number.
        assertEquals("13600000005", text(storedUser(PHONE), "mobile"));
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }

    /** An unknown code shows the server's message; a friend's code is taken and closes the page. */
    @Test
    public void enterAFriendsInviteCode() {
        // The returned JsonObject is the friend's stored record; its id is what the inviter field
        // must hold at the end.
        JsonObject friend = phoneUser("13800000001", "老同学");
        giveInviteCode(friend, "YK2015");
        phoneUser(PHONE, "小王");
        logIn(PHONE);

        BindInviteCodeActivity invite = start(BindInviteCodeActivity.class);
        type(invite, R.id.invite_code_et, "NOPE");
        click(invite, R.id.confrim_btn);
        // An unknown code only shows the server's message, so the same screen stays open for the
        // second try below.
        awaitToast("邀请码不存在");
        assertFalse(invite.isFinishing());

        type(invite, R.id.invite_code_et, "YK2015");
        click(invite, R.id.confrim_btn);
        awaitToast("填写邀请码成功");
        assertTrue(invite.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // Taking the code links the logged-in user to the friend: the stored inviter is the
        // friend's id.
        assertEquals(text(friend, "id"), text(storedUser(PHONE), "inviter"));
    }
}
