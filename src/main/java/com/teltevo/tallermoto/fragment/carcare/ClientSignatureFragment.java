/*
 * Runs the client-signature step of a repair order: the client signs on a signature pad, and
 * finishing the step saves the signature and closes the order flow. On creation it takes the
 * current order from the global context and loads any stored signature image into the pad. It also
 * starts two requests: one for the company's terms and data-protection settings, which decide
 * which sections are visible, and one for the client's data-protection choice, which sets the
 * switch. The pad's callbacks keep has_changes and report step 6 to the listener given through
 * setOnStepStatusChange. The finish button can offer to email the order, saves the signature in
 * the background, moves the order to step 12 and posts it, and stores the data-protection choice.
 * Every email path ends by starting CarRepairActivity and finishing the current activity.
 */
package com.teltevo.tallermoto.fragment.carcare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.CarRepairActivity;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.asyncTask.UpdateClientSignatureTask;
import com.teltevo.tallermoto.callback.OnStepStatusChange;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.company.TermsConditionsSignature;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.utility.ImageUtility;
import com.teltevo.tallermoto.utility.PermissionUser;
import com.teltevo.tallermoto.utility.Utility;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientSignatureFragment extends CarCareBaseFragment implements  View.OnClickListener {

    private SignaturePad signature_pad;
    private OnStepStatusChange status_listener;
    /**
     * Set only by a pad callback while the pad holds strokes, and reset to false by onClear;
     * together with a non-empty pad it decides whether the signature counts as new.
     */
    private boolean has_changes;
    private RepairOrder order;
    private TextView signature_message;
    private FloatingActionButton fab_finish;
    private ProgressDialog pd_dialog;
    private Bundle args;
    private LinearLayout linearLayoutDataProtection;
    private TextView data_protection_message, lbl_see_more_less;
    /**
     * True while the data-protection text is expanded to all its lines; showSeeMoreText flips it.
     */
    private boolean showContent;
    private Switch switch_data_protection;
    /**
     * Starts as an empty object so the terms dialog has something to read before the settings
     * request answers; the response body replaces it.
     */
    private TermsConditionsSignature termsConditionsSignature;
    private TextView lb_termns_conditions;
    private ImageView img_view_terms_conditions;
    private LinearLayout linearLayoutTermsConditions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_client_signature, container, false);
        // The global current order must already be set, because it is used below without a null
        // check.
        order = GlobalContext.getInstance().getCurrent_order();
        has_changes = false;

        fab_finish = (FloatingActionButton) view.findViewById(R.id.fab_finish);

        // Inicialized Components
        showContent = false;
        termsConditionsSignature = new TermsConditionsSignature();
        // Must run before the two requests below, because their callbacks write into the views
        // this method looks up.
        inicialiceComponentsDataProtection(view);
        getClientDataProtectionPolicy();
        getSettingsTermsAndConditionsSignature();

        signature_message = (TextView) view.findViewById(R.id.signature_message);
        fab_finish.setOnClickListener(this);
        signature_pad = (SignaturePad) view.findViewById(R.id.signature_pad);
        ((FloatingActionButton) view.findViewById(R.id.fab_clear)).setOnClickListener(this);
        // Loads the order's stored signature photo as a bitmap; with the memory cache skipped it
        // comes from the disk cache or the source, and is drawn into the pad only if a bitmap
        // arrives.
        Glide.with(getContext())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .load(order.getClient_signature_photo())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource!=null) {
                            signature_pad.setSignatureBitmap(resource);
                        }
                    }
                });
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // At the start of the first stroke the pad may still be empty, so has_changes can
                // stay false until onSigned runs.
                if (!signature_pad.isEmpty()) {
                    has_changes = true;
                }
            }

            @Override
            public void onSigned() {
                if (!signature_pad.isEmpty()) {
                    has_changes = true;
                }
                if (status_listener != null) {
                    if (has_changes && !signature_pad.isEmpty()) {
                        // Index 6 is the step this fragment reports; it is marked done only for a
                        // changed, non-empty signature.
                        status_listener.updateStepStatus(6, true);
                    }
                }
            }

            @Override
            public void onClear() {
                // Clearing drops any pending change and marks step 6 as not done.
                has_changes = false;
                if (status_listener != null) {
                    status_listener.updateStepStatus(6, false);
                }
            }
        });
        args = getArguments();
        // Vehicle type is fixed for this build
        switch (Config.SERVICE_TYPE) {
            case 2:
            case 4: {
                signature_message.setText(R.string.client_signature_message_bike);
            }
            break;
            default:
                break;
        }
        return view;
    }

    /**
     * Does nothing; the signature is saved from the finish button instead.
     */
    @Override
    public void saveData(int vehicleTypeId, int serviceId) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Every view that registers this listener is routed here; any other id throws
        // IllegalStateException.
        switch (view.getId()) {
            case R.id.fab_clear: {
                signature_pad.clear();
            }
            break;
            case R.id.fab_finish: {
                try {
                    // With the "requiredsignature" permission, a new signature is needed before
                    // the order can move on. Without it, the step completes anyway, and a
                    // signature is uploaded only if one was drawn.
                    if (PermissionUser.isPermission("requiredsignature")) {

                        if (isChangeSignature()) {
                            // sendOrderEmail may start CarRepairActivity and finish the activity.
                            // finish() does not stop this method, so the save and order update
                            // below still run.
                            sendOrderEmail();
                            saveSignature();
                            // Step 12 is written into the order before updateOrderBasicData sends
                            // it, so the server receives the new step.
                            order.setCurrent_step(12);
                            updateOrderBasicData();
                            GlobalContext.getInstance().setCurrent_order(order);
                        } else {
                            // Nothing is saved or advanced in this branch, although the
                            // data-protection option below is still saved.
                            Snackbar.make(signature_pad, R.string.write_client_signature, Snackbar.LENGTH_LONG).show();
                        }
                    } else {

                        sendOrderEmail();
                        if (isChangeSignature()) {
                            saveSignature();
                        }
                        order.setCurrent_step(12);
                        updateOrderBasicData();
                        GlobalContext.getInstance().setCurrent_order(order);
                        if (status_listener != null) {
                            // Step 6 is reported as done even when no signature was drawn, because
                            // the signature is optional on this path.
                            status_listener.updateStepStatus(6, true);
                        }
                    }
                    // Runs after either branch, including the one that only showed the
                    // missing-signature message.
                    saveDataProtectionPolicyOption();
                } catch (Exception ex) {
                    // Any exception is logged and swallowed, so the steps after the failing call
                    // are skipped without telling the user.
                    ex.printStackTrace();
                }
            }
            break;
            case R.id.switch_data_protection:
                saveDataProtectionPolicyOption();
                break;
            case R.id.image_view_terms_conditions:
            case R.id.lb_termns_conditions:
                showDialogTermAndConditionsSignature();
                break;
            case R.id.lbl_see_more_less:
                showSeeMoreText();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    private void updateOrderBasicData() {
        // Posts the whole order. A successful reply of 0 means the server rejected the update, and
        // a toast is shown, as it is for HTTP errors and network failures.
        ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 0) {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onActivityResult");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onActivityResult");
            }
        });
    }

    private void saveSignature() {
        try {
            // The transparent signature bitmap is written to a new image file, and its absolute
            // path is stored as the order's temporary signature photo before the upload task reads
            // the order.
            File file = ImageUtility.createImageFile();
            ImageUtility.saveImageFromBitmap(signature_pad.getTransparentSignatureBitmap(), file.getName());
            order.setTemp_client_signature_photo(file.getAbsolutePath());
            // The task gets the pad's current pixel size along with the order. It runs on the
            // thread-pool executor, so it does not wait behind other AsyncTasks on the serial
            // executor.
            UpdateClientSignatureTask task = new UpdateClientSignatureTask(order, signature_pad.getWidth(), signature_pad.getHeight());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isChangeSignature() {
        // Example: after a clear, has_changes is false, so this returns false until a new stroke
        // completes on a non-empty pad.
        return has_changes && !signature_pad.isEmpty();
    }

    private void sendOrderEmail() {
        // With no client, nothing happens and the screen stays open. With a valid email the user
        // is asked first; otherwise the flow goes straight to the repair activity.
        if (order.getClient() != null) {
            if (Utility.IS_EMAIL(order.getClient().getEmail())) {
                showNotificatioEmail();
            } else {
                startActivityRepair();
            }
        }
    }

    private void startActivityRepair() {
        Intent intent = new Intent(getActivity(), CarRepairActivity.class);
        // Finishing the current activity keeps the back button from returning to the signature
        // step.
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the request runs. hiddenProgressDialog
     * closes it. It is not shown once the activity is finishing.
     */
    private void showProgressDialog(String title, String message) {
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(title);
        pd_dialog.setMessage(message);
        pd_dialog.setCancelable(false);

        // A freshly built dialog is not yet showing, so whether it appears depends only on the
        // activity not finishing.
        if (!pd_dialog.isShowing() && !getActivity().isFinishing()) {
            pd_dialog.show();
        }
    }

    private void sendEmail() {
        showProgressDialog(getResources().getString(R.string.send_email_title), getResources().getString(R.string.send_email_message));

        // A successful reply of 1 counts as sent. Any other reply, HTTP error or network failure
        // takes the failure path. Both paths open a dialog whose button moves on to the repair
        // activity.
        ApiAdapter.getApi().sendOrderEmail(Config.getToken(), order.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        onSendOrderEmailSuccess();
                    } else {
                        onSendOrderEmailFail();
                    }
                } else {
                    onSendOrderEmailFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "sendEmail");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onSendOrderEmailFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "sendEmail");
            }
        });
    }

    private void showNotificatioEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.notification_email_title);
        // The client's email address fills the placeholder in the message. Because the dialog
        // cannot be cancelled, the user must either send the email or skip to the repair activity.
        builder.setMessage(String.format(getString(R.string.notification_email_message), order.getClient().getEmail()))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityRepair();
                    }
                });

        builder.setCancelable(false);
        builder.create();
        builder.show();
    }


    public void setOnStepStatusChange(OnStepStatusChange statusChange) {
        status_listener = statusChange;
    }

    @Override
    public void showErrors() {
        Snackbar.make(signature_pad, R.string.write_client_signature, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onSendOrderEmailSuccess() {
        // Vehicle type is fixed for this build
        switch (Config.SERVICE_TYPE) {
            case 1:
            case 3:
            case 5:
            case 6: {
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message);
            }
            break;
            case 2:
            case 4: {
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message_bike);
            }
            break;
            default:
                break;
        }
    }

    private void hiddenProgressDialog() {
        // Checks for null because no progress dialog exists until one of the save or send actions
        // has built one.
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.dismiss();
        }
    }

    public void onSendOrderEmailFail() {
        notificationEmail(R.string.error_email_sent_title, R.string.error_email_sent_message);
    }

    private void notificationEmail(int title, int message) {
        // Closes the sending dialog first so the result dialog is not hidden behind it. Its only
        // button leads to the repair activity.
        hiddenProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityRepair();
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    private void inicialiceComponentsDataProtection(View view) {
        linearLayoutDataProtection = (LinearLayout) view.findViewById(R.id.linearLayoutDataProtection);
        linearLayoutTermsConditions = (LinearLayout) view.findViewById(R.id.linearLayoutTermsConditions);
        data_protection_message = (TextView) view.findViewById(R.id.data_protection_message);

        switch_data_protection = (Switch) view.findViewById(R.id.switch_data_protection);
        // The switch, the see-more label and both terms views all use this fragment as their click
        // listener, so their clicks go through onClick.
        switch_data_protection.setOnClickListener(this);
        lbl_see_more_less = (TextView) view.findViewById(R.id.lbl_see_more_less);
        lbl_see_more_less.setOnClickListener(this);
        lb_termns_conditions = (TextView) view.findViewById(R.id.lb_termns_conditions);
        lb_termns_conditions.setOnClickListener(this);
        img_view_terms_conditions = (ImageView) view.findViewById(R.id.image_view_terms_conditions);
        img_view_terms_conditions.setOnClickListener(this);
    }

    private void loadDataProtectionContent(TermsConditionsSignature termsConditionsSignature) {
        // A flag of 1 shows the data-protection section with the server text; any other value
        // hides the whole section.
        if (termsConditionsSignature.getShow_personal_data_protection() == 1) {
            data_protection_message.setText(termsConditionsSignature.getPersonal_data_protection_text());
            linearLayoutDataProtection.setVisibility(View.VISIBLE);
        } else {
            linearLayoutDataProtection.setVisibility(View.GONE);
        }

    }

    private void loadTermsAndConditions(TermsConditionsSignature termsConditionsSignature) {
        // A flag of 1 shows the terms link row; any other value hides it.
        if (termsConditionsSignature.getShow_personalized_signature() == 1) {
            linearLayoutTermsConditions.setVisibility(View.VISIBLE);
        } else {
            linearLayoutTermsConditions.setVisibility(View.GONE);
        }
    }

    private void showSeeMoreText() {
        // Toggles between two visible lines and unlimited lines, and the label switches to the
        // opposite action.
        if (showContent) {
            data_protection_message.setMaxLines(2);
            lbl_see_more_less.setText(R.string.see_more);
        } else {
            data_protection_message.setMaxLines(Integer.MAX_VALUE);
            lbl_see_more_less.setText(R.string.see_less);
        }
        showContent = !showContent;
    }

    private void getSettingsTermsAndConditionsSignature() {
        // A successful, non-null reply replaces the placeholder and sets both sections. Errors are
        // only logged, so the sections keep their layout visibility.
        ApiAdapter.getApi().getPersonalizedSignatureText(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<TermsConditionsSignature>() {
            @Override
            public void onResponse(Call<TermsConditionsSignature> call, Response<TermsConditionsSignature> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        termsConditionsSignature = response.body();
                        loadDataProtectionContent(termsConditionsSignature);
                        loadTermsAndConditions(termsConditionsSignature);
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSettingsTermsAndConditionsSignature");
                }

            }

            @Override
            public void onFailure(Call<TermsConditionsSignature> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getSettingsTermsAndConditionsSignature");
            }
        });
    }

    private void showDialogTermAndConditionsSignature() {
        try {
            Context context = getContext();
            // The context is null when the fragment is detached; in that case no dialog is shown.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.terms_and_conditions);
                // A personalized flag of 1 selects the personalized text; any other value falls
                // back to the default signature text.
                builder.setMessage((termsConditionsSignature.getShow_personalized_signature() == 1) ? termsConditionsSignature.getPersonalized_signature_text() : termsConditionsSignature.getDefault_signature_text());
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Close the dialog
                    }
                });

                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void saveDataProtectionPolicyOption() {
        // The switch state is sent as 1 or 0 for the order's client. This runs both when the
        // switch is tapped and when the step is finished.
        boolean isChecked = switch_data_protection.isChecked();
        showProgressDialog(getResources().getString(R.string.title_saving_changes), getResources().getString(R.string.message_saving_changes));
        int check = isChecked ? 1 : 0;
        ApiAdapter.getApi().saveDataProtectionPolicy(Config.getToken(), order.getClient_id(), Config.getCompanyId(), check).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A successful reply other than 1 is logged as a server error. Non-successful
                    // HTTP replies are not logged here, but the dialog is still closed.
                    if (response.body() != 1) {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "saveDataProtectionPolicyOption");
                    }
                }
                hiddenProgressDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                hiddenProgressDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "saveDataProtectionPolicyOption");
            }
        });
    }

    private void getClientDataProtectionPolicy() {
        ApiAdapter.getApi().getDataProtectionPolicyByClient(Config.getToken(), Config.getCompanyId(), order.getClient_id()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The untyped body is turned into JSON through its string form. If
                            // use_personal_data is missing or null, the switch keeps its state; a
                            // value of 1 checks it and any other value unchecks it.
                            JSONObject Jobject = new JSONObject(response.body().toString());
                            if (!Jobject.isNull("use_personal_data")) {
                                int use_personal_data = Jobject.getInt("use_personal_data");
                                switch_data_protection.setChecked(use_personal_data == 1);
                            }
                        } catch (JSONException e) {
                            // A parse failure is rethrown unchecked from the callback rather than
                            // logged.
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getClientDataProtectionPolicy");
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getClientDataProtectionPolicy");
            }
        });
    }


}
