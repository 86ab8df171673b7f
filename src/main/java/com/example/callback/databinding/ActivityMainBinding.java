/*
 * Binds the activity_main layout to typed references, so callers reach its buttons, text fields,
 * layout groups, spinner, switches and text views without doing their own lookups. A caller either
 * inflates the layout through one of the two inflate methods, which both end in bind, or hands an
 * already-inflated root to bind directly. bind looks up every required id under that root in a
 * fixed order and builds the binding only when all of them are found. The first id that is not
 * found stops the work with an exception naming it. The result never changes: every field is final
 * and set once by the private constructor, and getRoot returns the ScrollView at the top of the
 * layout.
 */
package com.example.callback.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.callback.R;

/**
 * Instances come only from bind, since the constructor is private, so holding an
 * ActivityMainBinding means every lookup has already succeeded against one inflated view tree.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as rootScroll: bind casts the one root view it was given and passes it in both
   * positions, so the two fields can be used interchangeably.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each Button field holds the view found under the root by the id of the same name. None can be
   * null, because bind throws instead of constructing when any lookup fails.
   */
  @NonNull
  public final Button btnApplyLocalWorkerPrefs;

  @NonNull
  public final Button btnClearAutoReplyImage;

  @NonNull
  public final Button btnClearDefaultTemplateImage;

  @NonNull
  public final Button btnClearTargetDeviceBinding;

  @NonNull
  public final Button btnClearTargetTemplateImage;

  @NonNull
  public final Button btnCreateUser;

  @NonNull
  public final Button btnDumpAutoSendPrefs;

  @NonNull
  public final Button btnEnqueueAfterCallWorker;

  @NonNull
  public final Button btnForceAutoSendPrefs;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnPickAutoReplyImage;

  @NonNull
  public final Button btnPickDefaultTemplateImage;

  @NonNull
  public final Button btnPickMmsImage;

  @NonNull
  public final Button btnPickTargetTemplateImage;

  @NonNull
  public final Button btnRequestCorePerms;

  @NonNull
  public final Button btnSaveDefaultTemplate;

  @NonNull
  public final Button btnSaveMy;

  @NonNull
  public final Button btnSaveTargetTemplate;

  @NonNull
  public final Button btnSearchUser;

  @NonNull
  public final Button btnSendMmsPdu;

  @NonNull
  public final Button btnSyncMyTemplate;

  /**
   * The EditText fields follow the same rule as the buttons: each is the descendant with the
   * matching id, checked non-null in bind before construction.
   */
  @NonNull
  public final EditText etDefaultTemplateImageUrl;

  @NonNull
  public final EditText etDefaultTemplateText;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etLocalAutoReplyText;

  @NonNull
  public final EditText etMmsText;

  @NonNull
  public final EditText etMmsTo;

  @NonNull
  public final EditText etNewEmail;

  @NonNull
  public final EditText etNewMemo;

  @NonNull
  public final EditText etNewName;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etNewPhoneE164;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etQuietHoursBlocks;

  @NonNull
  public final EditText etSearchPhone;

  @NonNull
  public final EditText etTargetTemplateImageUrl;

  @NonNull
  public final EditText etTargetTemplateText;

  /**
   * These LinearLayout containers are looked up by id like the widgets inside them. Reading one
   * gives the container itself, not its children.
   */
  @NonNull
  public final LinearLayout groupAdminPanel;

  @NonNull
  public final LinearLayout groupContent;

  @NonNull
  public final LinearLayout groupLocalWorkerDebug;

  @NonNull
  public final LinearLayout groupLogin;

  @NonNull
  public final LinearLayout rootContainer;

  /**
   * Unlike its neighbours, this field is not found by id: bind fills it by casting the root view
   * itself, so it is always identical to getRoot().
   */
  @NonNull
  public final ScrollView rootScroll;

  /**
   * The Spinner and the four Switch fields below are found by id in bind, after the layout groups
   * and the root cast.
   */
  @NonNull
  public final Spinner spCooldown;

  @NonNull
  public final Switch swIncoming;

  @NonNull
  public final Switch swMissed;

  @NonNull
  public final Switch swOutgoing;

  @NonNull
  public final Switch swQuietHoursEnabled;

  /**
   * The TextView fields are the last lookups in bind, so a missing id among them is reported only
   * if every earlier view was found.
   */
  @NonNull
  public final TextView tvAutoSendPrefsLog;

  @NonNull
  public final TextView tvCreateUserResult;

  @NonNull
  public final TextView tvDefaultTemplatePreview;

  @NonNull
  public final TextView tvLocalAutoReplyInfo;

  @NonNull
  public final TextView tvMmsPocLog;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTargetInfo;

  @NonNull
  public final TextView tvTargetTemplatePreview;

  @NonNull
  public final TextView tvTemplatePreview;

  @NonNull
  public final TextView tvUid;

  /**
   * Takes every view in the same order as the fields are declared. The constructor does no checks
   * of its own and relies on bind having rejected null lookups first.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView,
      @NonNull Button btnApplyLocalWorkerPrefs, @NonNull Button btnClearAutoReplyImage,
      @NonNull Button btnClearDefaultTemplateImage, @NonNull Button btnClearTargetDeviceBinding,
      @NonNull Button btnClearTargetTemplateImage, @NonNull Button btnCreateUser,
      @NonNull Button btnDumpAutoSendPrefs, @NonNull Button btnEnqueueAfterCallWorker,
      @NonNull Button btnForceAutoSendPrefs, @NonNull Button btnLogin, @NonNull Button btnLogout,
      @NonNull Button btnPickAutoReplyImage, @NonNull Button btnPickDefaultTemplateImage,
      @NonNull Button btnPickMmsImage, @NonNull Button btnPickTargetTemplateImage,
      @NonNull Button btnRequestCorePerms, @NonNull Button btnSaveDefaultTemplate,
      @NonNull Button btnSaveMy, @NonNull Button btnSaveTargetTemplate,
      @NonNull Button btnSearchUser, @NonNull Button btnSendMmsPdu,
      @NonNull Button btnSyncMyTemplate, @NonNull EditText etDefaultTemplateImageUrl,
      @NonNull EditText etDefaultTemplateText, @NonNull EditText etEmail,
      @NonNull EditText etLocalAutoReplyText, @NonNull EditText etMmsText,
      @NonNull EditText etMmsTo, @NonNull EditText etNewEmail, @NonNull EditText etNewMemo,
      @NonNull EditText etNewName, @NonNull EditText etNewPassword, @NonNull EditText etNewPhoneE164,
      @NonNull EditText etPassword, @NonNull EditText etQuietHoursBlocks,
      @NonNull EditText etSearchPhone, @NonNull EditText etTargetTemplateImageUrl,
      @NonNull EditText etTargetTemplateText, @NonNull LinearLayout groupAdminPanel,
      @NonNull LinearLayout groupContent, @NonNull LinearLayout groupLocalWorkerDebug,
      @NonNull LinearLayout groupLogin, @NonNull LinearLayout rootContainer,
      @NonNull ScrollView rootScroll, @NonNull Spinner spCooldown, @NonNull Switch swIncoming,
      @NonNull Switch swMissed, @NonNull Switch swOutgoing, @NonNull Switch swQuietHoursEnabled,
      @NonNull TextView tvAutoSendPrefsLog, @NonNull TextView tvCreateUserResult,
      @NonNull TextView tvDefaultTemplatePreview, @NonNull TextView tvLocalAutoReplyInfo,
      @NonNull TextView tvMmsPocLog, @NonNull TextView tvRole, @NonNull TextView tvStatus,
      @NonNull TextView tvTargetInfo, @NonNull TextView tvTargetTemplatePreview,
      @NonNull TextView tvTemplatePreview, @NonNull TextView tvUid) {
    // Plain one-to-one assignments. A new field needs a matching parameter here, a lookup in bind
    // and an argument in bind's constructor call, or the class will not compile.
    this.rootView = rootView;
    this.btnApplyLocalWorkerPrefs = btnApplyLocalWorkerPrefs;
    this.btnClearAutoReplyImage = btnClearAutoReplyImage;
    this.btnClearDefaultTemplateImage = btnClearDefaultTemplateImage;
    this.btnClearTargetDeviceBinding = btnClearTargetDeviceBinding;
    this.btnClearTargetTemplateImage = btnClearTargetTemplateImage;
    this.btnCreateUser = btnCreateUser;
    this.btnDumpAutoSendPrefs = btnDumpAutoSendPrefs;
    this.btnEnqueueAfterCallWorker = btnEnqueueAfterCallWorker;
    this.btnForceAutoSendPrefs = btnForceAutoSendPrefs;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.btnPickAutoReplyImage = btnPickAutoReplyImage;
    this.btnPickDefaultTemplateImage = btnPickDefaultTemplateImage;
    this.btnPickMmsImage = btnPickMmsImage;
    this.btnPickTargetTemplateImage = btnPickTargetTemplateImage;
    this.btnRequestCorePerms = btnRequestCorePerms;
    this.btnSaveDefaultTemplate = btnSaveDefaultTemplate;
    this.btnSaveMy = btnSaveMy;
    this.btnSaveTargetTemplate = btnSaveTargetTemplate;
    this.btnSearchUser = btnSearchUser;
    this.btnSendMmsPdu = btnSendMmsPdu;
    this.btnSyncMyTemplate = btnSyncMyTemplate;
    this.etDefaultTemplateImageUrl = etDefaultTemplateImageUrl;
    this.etDefaultTemplateText = etDefaultTemplateText;
    this.etEmail = etEmail;
    this.etLocalAutoReplyText = etLocalAutoReplyText;
    this.etMmsText = etMmsText;
    this.etMmsTo = etMmsTo;
    this.etNewEmail = etNewEmail;
    this.etNewMemo = etNewMemo;
    this.etNewName = etNewName;
    this.etNewPassword = etNewPassword;
    this.etNewPhoneE164 = etNewPhoneE164;
    this.etPassword = etPassword;
    this.etQuietHoursBlocks = etQuietHoursBlocks;
    this.etSearchPhone = etSearchPhone;
    this.etTargetTemplateImageUrl = etTargetTemplateImageUrl;
    this.etTargetTemplateText = etTargetTemplateText;
    this.groupAdminPanel = groupAdminPanel;
    this.groupContent = groupContent;
    this.groupLocalWorkerDebug = groupLocalWorkerDebug;
    this.groupLogin = groupLogin;
    this.rootContainer = rootContainer;
    this.rootScroll = rootScroll;
    this.spCooldown = spCooldown;
    this.swIncoming = swIncoming;
    this.swMissed = swMissed;
    this.swOutgoing = swOutgoing;
    this.swQuietHoursEnabled = swQuietHoursEnabled;
    this.tvAutoSendPrefsLog = tvAutoSendPrefsLog;
    this.tvCreateUserResult = tvCreateUserResult;
    this.tvDefaultTemplatePreview = tvDefaultTemplatePreview;
    this.tvLocalAutoReplyInfo = tvLocalAutoReplyInfo;
    this.tvMmsPocLog = tvMmsPocLog;
    this.tvRole = tvRole;
    this.tvStatus = tvStatus;
    this.tvTargetInfo = tvTargetInfo;
    this.tvTargetTemplatePreview = tvTargetTemplatePreview;
    this.tvTemplatePreview = tvTemplatePreview;
    this.tvUid = tvUid;
  }

  /**
   * The return type is narrowed from the View declared by ViewBinding to ScrollView, so callers
   * get the layout's root type without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the view that bind received and cast, which is the root of the inflated layout, not
    // any parent it may have been attached to.
    return rootView;
  }

  /**
   * Shortcut for activities that set the root themselves as content: no parent is supplied, so the
   * layout is inflated on its own and stays detached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the three-argument overload skips attaching, and the inflated
    // root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies the layout params used while inflating. attachToParent decides
   * whether the new root is also added to that parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater on purpose, even when attaching is wanted: when asked to
    // attach, LayoutInflater returns the parent rather than the inflated root, and bind needs the
    // root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching is done by hand after inflation, so root still points at the layout's own top
    // view. A true flag with a null parent fails with a NullPointerException on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so inflating and binding an existing view share the same checks
    // and the same exception on a missing id.
    return bind(root);
  }

  /**
   * rootView must be the top view of activity_main. If every lookup succeeds but the view is not a
   * ScrollView, the cast that fills rootScroll throws ClassCastException instead of the missing-id
   * exception.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block gives a single way out: a failed lookup breaks out with id still holding
    // the resource id that was not found, and control falls through to the throw at the end.
    missingId: {
      // id is assigned before each lookup so that it always names the view currently being
      // searched for. The lookups run in alphabetical order of their names, which decides which
      // missing view gets reported first.
      id = R.id.btnApplyLocalWorkerPrefs;
      // findChildViewById searches the descendants of rootView. The result is cast to the declared
      // type on assignment, so a view that has the id but a different widget type throws
      // ClassCastException here rather than counting as missing.
      Button btnApplyLocalWorkerPrefs = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyLocalWorkerPrefs == null) {
        break missingId;
      }

      id = R.id.btnClearAutoReplyImage;
      Button btnClearAutoReplyImage = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAutoReplyImage == null) {
        break missingId;
      }

      id = R.id.btnClearDefaultTemplateImage;
      Button btnClearDefaultTemplateImage = ViewBindings.findChildViewById(rootView, id);
      if (btnClearDefaultTemplateImage == null) {
        break missingId;
      }

      id = R.id.btnClearTargetDeviceBinding;
      Button btnClearTargetDeviceBinding = ViewBindings.findChildViewById(rootView, id);
      if (btnClearTargetDeviceBinding == null) {
        break missingId;
      }

      id = R.id.btnClearTargetTemplateImage;
      Button btnClearTargetTemplateImage = ViewBindings.findChildViewById(rootView, id);
      if (btnClearTargetTemplateImage == null) {
        break missingId;
      }

      id = R.id.btnCreateUser;
      Button btnCreateUser = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateUser == null) {
        break missingId;
      }

      id = R.id.btnDumpAutoSendPrefs;
      Button btnDumpAutoSendPrefs = ViewBindings.findChildViewById(rootView, id);
      if (btnDumpAutoSendPrefs == null) {
        break missingId;
      }

      id = R.id.btnEnqueueAfterCallWorker;
      Button btnEnqueueAfterCallWorker = ViewBindings.findChildViewById(rootView, id);
      if (btnEnqueueAfterCallWorker == null) {
        break missingId;
      }

      id = R.id.btnForceAutoSendPrefs;
      Button btnForceAutoSendPrefs = ViewBindings.findChildViewById(rootView, id);
      if (btnForceAutoSendPrefs == null) {
        break missingId;
      }

      // Login and logout controls are required like all the rest. Leaving either out of the layout
      // makes bind throw naming that id, not just disables that feature.
      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnPickAutoReplyImage;
      Button btnPickAutoReplyImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickAutoReplyImage == null) {
        break missingId;
      }

      id = R.id.btnPickDefaultTemplateImage;
      Button btnPickDefaultTemplateImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDefaultTemplateImage == null) {
        break missingId;
      }

      id = R.id.btnPickMmsImage;
      Button btnPickMmsImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickMmsImage == null) {
        break missingId;
      }

      id = R.id.btnPickTargetTemplateImage;
      Button btnPickTargetTemplateImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickTargetTemplateImage == null) {
        break missingId;
      }

      id = R.id.btnRequestCorePerms;
      Button btnRequestCorePerms = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestCorePerms == null) {
        break missingId;
      }

      id = R.id.btnSaveDefaultTemplate;
      Button btnSaveDefaultTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveDefaultTemplate == null) {
        break missingId;
      }

      id = R.id.btnSaveMy;
      Button btnSaveMy = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveMy == null) {
        break missingId;
      }

      id = R.id.btnSaveTargetTemplate;
      Button btnSaveTargetTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTargetTemplate == null) {
        break missingId;
      }

      id = R.id.btnSearchUser;
      Button btnSearchUser = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchUser == null) {
        break missingId;
      }

      id = R.id.btnSendMmsPdu;
      Button btnSendMmsPdu = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMmsPdu == null) {
        break missingId;
      }

      id = R.id.btnSyncMyTemplate;
      Button btnSyncMyTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncMyTemplate == null) {
        break missingId;
      }

      // From here the lookups switch to EditText. The same type-on-assignment rule applies, so a
      // TextView placed under one of these ids fails with ClassCastException.
      id = R.id.etDefaultTemplateImageUrl;
      EditText etDefaultTemplateImageUrl = ViewBindings.findChildViewById(rootView, id);
      if (etDefaultTemplateImageUrl == null) {
        break missingId;
      }

      id = R.id.etDefaultTemplateText;
      EditText etDefaultTemplateText = ViewBindings.findChildViewById(rootView, id);
      if (etDefaultTemplateText == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etLocalAutoReplyText;
      EditText etLocalAutoReplyText = ViewBindings.findChildViewById(rootView, id);
      if (etLocalAutoReplyText == null) {
        break missingId;
      }

      id = R.id.etMmsText;
      EditText etMmsText = ViewBindings.findChildViewById(rootView, id);
      if (etMmsText == null) {
        break missingId;
      }

      id = R.id.etMmsTo;
      EditText etMmsTo = ViewBindings.findChildViewById(rootView, id);
      if (etMmsTo == null) {
        break missingId;
      }

      id = R.id.etNewEmail;
      EditText etNewEmail = ViewBindings.findChildViewById(rootView, id);
      if (etNewEmail == null) {
        break missingId;
      }

      id = R.id.etNewMemo;
      EditText etNewMemo = ViewBindings.findChildViewById(rootView, id);
      if (etNewMemo == null) {
        break missingId;
      }

      id = R.id.etNewName;
      EditText etNewName = ViewBindings.findChildViewById(rootView, id);
      if (etNewName == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etNewPhoneE164;
      EditText etNewPhoneE164 = ViewBindings.findChildViewById(rootView, id);
      if (etNewPhoneE164 == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etQuietHoursBlocks;
      EditText etQuietHoursBlocks = ViewBindings.findChildViewById(rootView, id);
      if (etQuietHoursBlocks == null) {
        break missingId;
      }

      id = R.id.etSearchPhone;
      EditText etSearchPhone = ViewBindings.findChildViewById(rootView, id);
      if (etSearchPhone == null) {
        break missingId;
      }

      id = R.id.etTargetTemplateImageUrl;
      EditText etTargetTemplateImageUrl = ViewBindings.findChildViewById(rootView, id);
      if (etTargetTemplateImageUrl == null) {
        break missingId;
      }

      id = R.id.etTargetTemplateText;
      EditText etTargetTemplateText = ViewBindings.findChildViewById(rootView, id);
      if (etTargetTemplateText == null) {
        break missingId;
      }

      // The container lookups are the same descendant search, so the widgets checked earlier may
      // sit inside these groups without changing the result.
      id = R.id.groupAdminPanel;
      LinearLayout groupAdminPanel = ViewBindings.findChildViewById(rootView, id);
      if (groupAdminPanel == null) {
        break missingId;
      }

      id = R.id.groupContent;
      LinearLayout groupContent = ViewBindings.findChildViewById(rootView, id);
      if (groupContent == null) {
        break missingId;
      }

      id = R.id.groupLocalWorkerDebug;
      LinearLayout groupLocalWorkerDebug = ViewBindings.findChildViewById(rootView, id);
      if (groupLocalWorkerDebug == null) {
        break missingId;
      }

      id = R.id.groupLogin;
      LinearLayout groupLogin = ViewBindings.findChildViewById(rootView, id);
      if (groupLogin == null) {
        break missingId;
      }

      // rootContainer must be a descendant with this id. It is distinct from the root ScrollView,
      // which is handled on the next line without a lookup.
      id = R.id.rootContainer;
      LinearLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      // The root is taken as-is rather than searched for, so no missing-id check exists for it.
      // Its type is enforced only by this cast.
      ScrollView rootScroll = (ScrollView) rootView;

      // Lookups resume after the root cast and use the same pattern, now for the Spinner and the
      // Switch widgets.
      id = R.id.spCooldown;
      Spinner spCooldown = ViewBindings.findChildViewById(rootView, id);
      if (spCooldown == null) {
        break missingId;
      }

      id = R.id.swIncoming;
      Switch swIncoming = ViewBindings.findChildViewById(rootView, id);
      if (swIncoming == null) {
        break missingId;
      }

      id = R.id.swMissed;
      Switch swMissed = ViewBindings.findChildViewById(rootView, id);
      if (swMissed == null) {
        break missingId;
      }

      id = R.id.swOutgoing;
      Switch swOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (swOutgoing == null) {
        break missingId;
      }

      id = R.id.swQuietHoursEnabled;
      Switch swQuietHoursEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swQuietHoursEnabled == null) {
        break missingId;
      }

      // The TextView group closes the sequence, and the break logic is unchanged: the first null
      // stops the block with id naming that view.
      id = R.id.tvAutoSendPrefsLog;
      TextView tvAutoSendPrefsLog = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSendPrefsLog == null) {
        break missingId;
      }

      id = R.id.tvCreateUserResult;
      TextView tvCreateUserResult = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateUserResult == null) {
        break missingId;
      }

      id = R.id.tvDefaultTemplatePreview;
      TextView tvDefaultTemplatePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultTemplatePreview == null) {
        break missingId;
      }

      id = R.id.tvLocalAutoReplyInfo;
      TextView tvLocalAutoReplyInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalAutoReplyInfo == null) {
        break missingId;
      }

      id = R.id.tvMmsPocLog;
      TextView tvMmsPocLog = ViewBindings.findChildViewById(rootView, id);
      if (tvMmsPocLog == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTargetInfo;
      TextView tvTargetInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetInfo == null) {
        break missingId;
      }

      id = R.id.tvTargetTemplatePreview;
      TextView tvTargetTemplatePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetTemplatePreview == null) {
        break missingId;
      }

      id = R.id.tvTemplatePreview;
      TextView tvTemplatePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplatePreview == null) {
        break missingId;
      }

      // The last check. Reaching the constructor call below means every required view was found
      // and had the expected type.
      id = R.id.tvUid;
      TextView tvUid = ViewBindings.findChildViewById(rootView, id);
      if (tvUid == null) {
        break missingId;
      }

      // The root is cast again here for the rootView field. It is the same object as rootScroll,
      // so both fields end up pointing to the same ScrollView.
      return new ActivityMainBinding((ScrollView) rootView, btnApplyLocalWorkerPrefs,
          btnClearAutoReplyImage, btnClearDefaultTemplateImage, btnClearTargetDeviceBinding,
          btnClearTargetTemplateImage, btnCreateUser, btnDumpAutoSendPrefs,
          btnEnqueueAfterCallWorker, btnForceAutoSendPrefs, btnLogin, btnLogout,
          btnPickAutoReplyImage, btnPickDefaultTemplateImage, btnPickMmsImage,
          btnPickTargetTemplateImage, btnRequestCorePerms, btnSaveDefaultTemplate, btnSaveMy,
          btnSaveTargetTemplate, btnSearchUser, btnSendMmsPdu, btnSyncMyTemplate,
          etDefaultTemplateImageUrl, etDefaultTemplateText, etEmail, etLocalAutoReplyText, etMmsText,
          etMmsTo, etNewEmail, etNewMemo, etNewName, etNewPassword, etNewPhoneE164, etPassword,
          etQuietHoursBlocks, etSearchPhone, etTargetTemplateImageUrl, etTargetTemplateText,
          groupAdminPanel, groupContent, groupLocalWorkerDebug, groupLogin, rootContainer,
          rootScroll, spCooldown, swIncoming, swMissed, swOutgoing, swQuietHoursEnabled,
          tvAutoSendPrefsLog, tvCreateUserResult, tvDefaultTemplatePreview, tvLocalAutoReplyInfo,
          tvMmsPocLog, tvRole, tvStatus, tvTargetInfo, tvTargetTemplatePreview, tvTemplatePreview,
          tvUid);
    }
    // Reached only through a break, so id holds the first id not found. getResourceName turns it
    // into package:type/entry form, for example com.example.callback:id/btnLogin when the login
    // button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull promise of bind. The message carries
    // the full resource name resolved above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
