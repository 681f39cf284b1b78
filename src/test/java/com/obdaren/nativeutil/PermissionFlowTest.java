/*
 * Robolectric tests that walk the permission dialogs. An explanation dialog comes first: its first
 * button leads to the system prompt, its second cancels. answerSystemPrompt answers the prompt,
 * and a guide dialog can then point to the app's page in Settings. Results reach the script as
 * events, whose isGranted flag event reads back while eventCount tells whether a result has been
 * sent yet. setRationale decides whether a denial brings a second explanation or the guide, and
 * each test starts a fresh activity so its dialogs, prompts and events are its own.
 */
package com.obdaren.nativeutil;

import android.Manifest;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.answerSystemPrompt;
import static testsupport.TestSupport.click;
import static testsupport.TestSupport.dialog;
import static testsupport.TestSupport.dialogText;
import static testsupport.TestSupport.event;
import static testsupport.TestSupport.eventCount;
import static testsupport.TestSupport.grant;
import static testsupport.TestSupport.setRationale;
import static testsupport.TestSupport.startApp;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    /**
     * Short names for the three permissions these flows ask for.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private BaseEntryActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = startApp(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Dialog text is compared against the app's string resources rather than literals.
     */
    private String text(int id) {
        return activity.getString(id);
    }

    /**
     * Throws a NullPointerException when the event was never sent, because event then returns
     * null.
     */
    private boolean granted(String event) throws Exception {
        return event(event).getBoolean("isGranted");
    }

    /** The guide shows the text; its first button opens this app's page in Settings. */
    private void assertSettingsGuide(int textId) {
        assertEquals(text(textId), dialogText());
        click(R.id.btn_1);
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call would
        // not see it again; the data is the package URI of the app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obnezo.petsislands", settings.getData().toString());
    }

    @Test
    public void grantedAlreadyAnswersAtOnceWithoutADialog() throws Exception {
        // With the permission already held, neither dialog nor prompt appears and a true result is
        // sent.
        grant(PHONE);
        GetDeviceInfoFunction.checkAndGetPermissions();
        assertNull(dialog());
        assertTrue(granted("GET_DEVICE_INFO_PERMISSION_RESULT"));
    }

    @Test
    public void explanationThenSystemGrant() throws Exception {
        // Not granted and no rationale: the hint dialog comes first, and the system prompt only
        // follows its first button.
        GetDeviceInfoFunction.checkAndGetPermissions();
        assertEquals(text(R.string.aladin_permission_hint_read_phone_state), dialogText());
        click(R.id.btn_1);
        // The prompt asks for READ_PHONE_STATE alone. Granting it also sets the shadow state, so
        // CheckPermissionFunction agrees afterwards.
        assertArrayEquals(new String[] {PHONE}, answerSystemPrompt(activity, true));
        assertTrue(granted("GET_DEVICE_INFO_PERMISSION_RESULT"));
        assertTrue(CheckPermissionFunction.apply(PHONE));
    }

    @Test
    public void cancelWhenPromptsAreBlockedLeadsToTheSettingsGuide() throws Exception {
        // Cancel on the explanation sends a false result, and with rationale off the guide follows
        // with the reason text, not the hint.
        GetDeviceInfoFunction.checkAndGetPermissions();
        click(R.id.btn_2);
        assertFalse(granted("GET_DEVICE_INFO_PERMISSION_RESULT"));
        assertSettingsGuide(R.string.aladin_permission_reason_read_phone_state);
    }

    @Test
    public void denialThatMayAskAgainExplainsOnceMoreThenGuides() throws Exception {
        // With rationale on, a first denial sends no result yet and shows the reason dialog for
        // one more try.
        setRationale(PHONE, true);
        GetDeviceInfoFunction.checkAndGetPermissions();
        click(R.id.btn_1);
        answerSystemPrompt(activity, false);
        assertEquals(0, eventCount("GET_DEVICE_INFO_PERMISSION_RESULT"));
        assertEquals(text(R.string.aladin_permission_reason_read_phone_state), dialogText());

        // In the second round rationale is off, so the denial sends exactly one false result and
        // opens the guide.
        click(R.id.btn_1);
        setRationale(PHONE, false);
        answerSystemPrompt(activity, false);
        assertEquals(1, eventCount("GET_DEVICE_INFO_PERMISSION_RESULT"));
        assertFalse(granted("GET_DEVICE_INFO_PERMISSION_RESULT"));
        assertSettingsGuide(R.string.aladin_permission_reason_read_phone_state);
    }

    @Test
    public void guideCancelOnlyCloses() {
        // The guide is shown directly with arbitrary text; its second button dismisses it and
        // starts no activity.
        activity.showGuideToSettingForPermissionAlert("text");
        click(R.id.btn_2);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void kakaoRequestAnswersTheHandlerCallback() {
        final List<Integer> answers = new ArrayList<Integer>();
        // The Kakao variant answers through a callback that takes a Message instead of a script
        // event; one grant yields one message whose what is 0.
        GetDeviceInfoFunction.checkAndGetPermissionsForKakao((Message m) -> answers.add(m.what));
        click(R.id.btn_1);
        answerSystemPrompt(activity, true);
        assertEquals(List.of(0), answers);
    }

    @Test
    public void storageRequestSendsTheDeviceInfoEvent() throws Exception {
        // The storage flow shows its own hint but reports under the same result event as the phone
        // flow.
        GetDeviceInfoFunction.checkAndGetStoragePermissions();
        assertEquals(text(R.string.aladin_permission_hint_picking_img_access_ext_storage), dialogText());
        click(R.id.btn_1);
        assertArrayEquals(new String[] {STORAGE}, answerSystemPrompt(activity, true));
        assertTrue(granted("GET_DEVICE_INFO_PERMISSION_RESULT"));
    }

    @Test
    public void anyPermissionRequestGuidesWhenBlocked() {
        // Any permission name may be passed. WRITE_EXTERNAL_STORAGE shows the share-picture hint,
        // and after a denial with rationale off the guide reuses that same hint text.
        GetDeviceInfoFunction.checkAndGetPermissionsV2(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(text(R.string.aladin_permission_hint_share_pic), dialogText());
        click(R.id.btn_1);
        answerSystemPrompt(activity, false);
        assertSettingsGuide(R.string.aladin_permission_hint_share_pic);
    }

    @Test
    public void recordAudioV3SendsItsEvent() throws Exception {
        // V3 asks for RECORD_AUDIO and reports under its own event name.
        GetDeviceInfoFunction.checkAndGetPermissionsV3();
        assertEquals(text(R.string.aladin_permission_hint_record_audio), dialogText());
        click(R.id.btn_1);
        assertArrayEquals(new String[] {AUDIO}, answerSystemPrompt(activity, true));
        assertTrue(granted("GET_RECORD_AUDIO_PERMISSION_RESULT"));
    }

    @Test
    public void recordAudioAsksOnlyForWhatIsMissingAndGuidesOnDenial() throws Exception {
        // Storage is granted beforehand, so the prompt lists RECORD_AUDIO alone. The denial then
        // sends a false result, one SHOW_TO_SET_PERMISSION event and the guide with the
        // record-audio reason.
        grant(STORAGE);
        RecordAudioFunction.apply();
        click(R.id.btn_1);
        assertArrayEquals(new String[] {AUDIO}, answerSystemPrompt(activity, false));
        assertFalse(granted("GET_RECORD_AUDIO_PERMISSION_RESULT"));
        assertEquals(1, eventCount("SHOW_TO_SET_PERMISSION"));
        assertSettingsGuide(R.string.aladin_permission_reason_record_audio);
    }
}
