/*
 * Drives the certificate screens against the in-process backend. Each test creates a user with a
 * role, optionally seeds certificate states straight into the store with ProfileApi.setCert, then
 * opens the submit or info activity. The activity gets a Cert bean read from the store at that
 * moment. A submission is a row click, an album pick and a wait for the row's status label to
 * flip. Each result is checked twice: on screen, and in the stored JSON, where every kind carries
 * an "s" state and a "k" file key.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDIO;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.pickFromAlbum;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.ProfileFixtures.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import backend.BackendServer;
import backend.ProfileApi;
import backend.Store;

import com.elrovo.activitys.CertificateInfoActivity;
import com.elrovo.activitys.TeacherCertificateActivity;
import com.elrovo.artist.bean.Cert;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Submitting certificates (TeacherCertificateActivity) and seeing their state (CertificateInfoActivity). */
public class ProfileCertificateTest extends AppTestBase {

    /** The user's certificates as their home page (tzone/home, gzone/home) hands them on. */
    private static Cert cert(JsonObject user) {
        // Reads under the store's monitor and converts the stored JSON to a Cert with Gson; each
        // call reads afresh, so a screen opened later shows the states current at that time.
        Store store = BackendServer.store();
        synchronized (store) {
            return new Gson().fromJson(ProfileApi.cert(store, id(user)), Cert.class);
        }
    }

    /**
     * Returns the stored object for one kind ("identity", "edu" or "seniority"); the tests read
     * its "s" state and its "k" upload key.
     */
    private static JsonObject storedCert(JsonObject user, String kind) {
        Store store = BackendServer.store();
        synchronized (store) {
            return ProfileApi.cert(store, id(user)).getAsJsonObject(kind);
        }
    }

    /** The workbench's "认证" entry (TeacherFragment, OrginazationFragment). */
    private static TeacherCertificateActivity openSubmit(JsonObject user) {
        // The screen takes its row states only from the "Cert" extra, so they are fixed when it
        // opens; a later change appears only on the next open.
        return start(TeacherCertificateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeacherCertificateActivity.class).putExtra("Cert", cert(user)));
    }

    /** A home page's certificate badge (TeacherCenterActivity, OrganizationCenterActivity). */
    private static CertificateInfoActivity openInfo(JsonObject user, int itr) {
        // "Itr" selects the layout: the tests pass 1 for a teacher and 2 for a studio, and only
        // the studio form hides the education row.
        return start(CertificateInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CertificateInfoActivity.class).putExtra("Cert", cert(user)).putExtra("Itr", itr));
    }

    @Test
    public void teacherSubmitsAnIdentityPhotoForChecking() throws Exception {
        JsonObject teacher = user("13900000011", "李老师", TEACHER);
        logIn(teacher);
        TeacherCertificateActivity screen = openSubmit(teacher);
        assertEquals("未申请", text(screen, R.id.identity_statu_tv));
        assertEquals("资质认证", text(screen, R.id.seniority_name_tv));

        click(screen, R.id.identity_view);
        pickFromAlbum(screen, picture("idcard.jpg"));
        // Upload and submit finish asynchronously, so the test polls until the identity label
        // shows the checking text.
        waitUntil(() -> "审核中".equals(text(screen, R.id.identity_statu_tv)));

        assertEquals("提交成功", latestToast());
        JsonObject identity = storedCert(teacher, "identity");
        assertEquals(ProfileApi.CERT_CHECKING, identity.get("s").getAsInt());
        // The stored "k" names a file the backend now holds, which shows the photo was uploaded
        // before the state was set.
        assertNotNull("the photo was uploaded", BackendServer.store().file(Store.text(identity, "k")));
        // Only the clicked kind changes; the education row is still unapplied.
        assertEquals("未申请", text(screen, R.id.education_statu_tv));

        // a second photo of the same kind is not taken while the first is checked
        ShadowAlertDialog.reset();
        // The dialog shadow was reset just before, so a null latest dialog means this click opened
        // no picker at all.
        click(screen, R.id.identity_view);
        assertEquals("认证信息正在审核中,请勿重复上传", latestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the next visit shows the state the backend keeps
        assertEquals("审核中", text(openSubmit(teacher), R.id.identity_statu_tv));
    }

    @Test
    public void studioSubmitsItsBusinessLicence() throws Exception {
        // A studio gets a different form: no education row, and the seniority row asks for the
        // business licence.
        JsonObject studio = user("13900000012", "星火画室", STUDIO);
        logIn(studio);
        TeacherCertificateActivity screen = openSubmit(studio);
        assertFalse(visible(screen.findViewById(R.id.education_view)));
        assertEquals("营业执照", text(screen, R.id.seniority_name_tv));
        assertEquals("*请上传机构的营业执照", text(screen, R.id.seniority_tip_tv));

        click(screen, R.id.seniority_view);
        pickFromAlbum(screen, picture("licence.jpg"));
        waitUntil(() -> "审核中".equals(text(screen, R.id.seniority_statu_tv)));
        // The licence lands under "seniority", while "identity" stays CERT_NONE, so each kind is
        // tracked on its own.
        assertEquals(ProfileApi.CERT_CHECKING, storedCert(studio, "seniority").get("s").getAsInt());
        assertEquals(ProfileApi.CERT_NONE, storedCert(studio, "identity").get("s").getAsInt());
    }

    @Test
    public void certifiedRowsTakeNoNewPhoto() {
        JsonObject teacher = user("13900000013", "赵老师", TEACHER);
        logIn(teacher);
        // States are seeded directly in the store, bypassing any upload, before the screen reads
        // them.
        ProfileApi.setCert(BackendServer.store(), id(teacher), "edu", ProfileApi.CERT_OK);
        ProfileApi.setCert(BackendServer.store(), id(teacher), "seniority", ProfileApi.CERT_REFUSED);
        TeacherCertificateActivity screen = openSubmit(teacher);
        assertEquals("认证通过", text(screen, R.id.education_statu_tv));
        assertEquals("认证失败", text(screen, R.id.seniority_statu_tv));

        ShadowAlertDialog.reset();
        click(screen, R.id.education_view);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A certified row is disabled, which is why the click above opened nothing.
        assertFalse(screen.findViewById(R.id.education_view).isEnabled());

        // a refused one may be sent again
        click(screen, R.id.seniority_view);
        // No reset happened after the null check above, so this dialog can only come from the
        // refused row's click.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void showsHowManyCertificatesAreDone() {
        // This test never logs in, because the info screen renders purely from its extras.
        JsonObject teacher = user("13900000014", "钱老师", TEACHER);
        ProfileApi.setCert(BackendServer.store(), id(teacher), "identity", ProfileApi.CERT_OK);
        ProfileApi.setCert(BackendServer.store(), id(teacher), "edu", ProfileApi.CERT_OK);
        ProfileApi.setCert(BackendServer.store(), id(teacher), "seniority", ProfileApi.CERT_CHECKING);
        CertificateInfoActivity info = openInfo(teacher, 1);
        // Two kinds are CERT_OK and the third is still checking, which does not count, so the
        // count is 2.
        assertEquals("已完成2项认证", text(info, R.id.cert_count_tv));
        assertTrue(((CheckBox) info.findViewById(R.id.indentity_cb)).isChecked());
        assertFalse(((CheckBox) info.findViewById(R.id.camf_cb)).isChecked());
        assertEquals(info.getString(R.string.uncert_camf), text(info, R.id.camf_text));

        JsonObject studio = user("13900000015", "明日画室", STUDIO);
        ProfileApi.setCert(BackendServer.store(), id(studio), "identity", ProfileApi.CERT_OK);
        ProfileApi.setCert(BackendServer.store(), id(studio), "seniority", ProfileApi.CERT_OK);
        CertificateInfoActivity studioInfo = openInfo(studio, 2);
        // With both studio kinds OK, the studio layout shows the plain certified label instead of
        // a count.
        assertEquals("已认证", text(studioInfo, R.id.cert_count_tv));
        assertFalse(visible(studioInfo.findViewById(R.id.education_layout)));
        assertEquals("营业执照", text(studioInfo, R.id.cmaf_cert));
    }
}
