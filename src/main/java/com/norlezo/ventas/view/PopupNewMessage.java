/*
 * Shows a compose dialog whose "to" field suggests recipients, both users and groups, read from
 * the UserController config. Picking a suggestion records the value that will be sent for it. Send
 * checks that the typed text still maps to that value. If subject or body is blank, it asks for
 * confirmation first. It then hands recipient, subject and body to BaseActivity.sendMessage and
 * dismisses.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Grupo;
import com.norlezo.ventas.model.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupNewMessage extends Dialog implements android.view.View.OnClickListener {
    private Activity mActivity;

    private ImageView mImgClose;
    private CustomEditText mEdtMessageTo;
    private TextInputLayout mMessageToLayout;
    private Button mSendMessage;
    private EditText mEdtSubject, mEdtBody;
    /**
     * Keys are display names upper-cased and trimmed. Values are the user's username, also
     * upper-cased, or the group's own name. When two entries share a name, the later one wins.
     */
    private Map<String, String> mUserMap;
    /**
     * Set only when a suggestion is picked from the dropdown, and null until then.
     */
    private String mSelectedUser;

    public PopupNewMessage(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_new_message);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mEdtMessageTo = (CustomEditText) findViewById(R.id.edtMessageTo);
        mMessageToLayout = (TextInputLayout) findViewById(R.id.messageToLayout);
        mSendMessage = (Button) findViewById(R.id.btnSend);
        mEdtSubject =(EditText) findViewById(R.id.edtSubject);
        mEdtBody = (EditText) findViewById(R.id.edtBody);

        mSendMessage.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mEdtMessageTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the field text after the pick and looks it up in the map to get the value
                // to send.
                mSelectedUser = mUserMap.get(mEdtMessageTo.getText().toString());
            }
        });

        builtAutoCompleteField();
    }

    private void builtAutoCompleteField() {
        mUserMap = new HashMap<>();
        List<User> destinatarios = UserController.getInstance().getConfig().getMensajes_destinatarios();
        // With no users, groups are skipped too and no adapter is attached, so the field offers no
        // suggestions.
        if (destinatarios != null && destinatarios.size() > 0) {
            List<String> users = new ArrayList<>();
            for (User currentUser : destinatarios) {
                if (currentUser != null && !StringHelper.isEmpty(currentUser.usuario)) {
                    mUserMap.put(currentUser.nombre.toUpperCase().trim(), currentUser.usuario.toUpperCase().trim());
                    users.add(currentUser.nombre.toUpperCase().trim());
                }
            }


            List<Grupo> grupos = UserController.getInstance().getConfig().getMensajes_grupos();
            for (Grupo currentGroup : grupos) {
                if (currentGroup != null && !StringHelper.isEmpty(currentGroup.getNombre())) {
                    // A group maps to its own name, so its name is what gets sent as the
                    // recipient.
                    mUserMap.put(currentGroup.getNombre().toUpperCase().trim(), currentGroup.getNombre().toUpperCase().trim());
                    users.add(currentGroup.getNombre().toUpperCase().trim());
                }
            }
            if (users.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>
                        (getContext(), R.layout.simple_spinner_item, users);
                // Suggestions appear after the first typed character.
                mEdtMessageTo.setThreshold(1);
                mEdtMessageTo.setAdapter(adapter);
            }
        }
    }

    /**
     * Fails if nothing was picked, or if the text was edited after picking so that the map gives a
     * different value or none for it. For example, picking a name and then adding a letter makes
     * the lookup return null, so the check fails.
     */
    private boolean validate() {
        if(StringHelper.isEmpty(mSelectedUser)
                || !mSelectedUser.equals(mUserMap.get(mEdtMessageTo.getText().toString()))){
            mMessageToLayout.setError(getContext().getString(R.string.empty_message_to));
            return false;
        }

        return true;
    }

    /**
     * Trims subject and body, passes them on, and closes this dialog straight after the hand-off.
     */
    private void sendMessage(){
        ((BaseActivity) mActivity).sendMessage(mSelectedUser, mEdtSubject.getText().toString().trim(), mEdtBody.getText().toString().trim());
        this.dismiss();
    }

    /**
     * A blank subject or body opens a confirmation, and accepting it sends anyway. Only when both
     * have text does the message go out without asking.
     */
    private void checkIfShouldSended(){
        if(mEdtSubject.getText() == null || StringHelper.isEmpty(mEdtSubject.getText().toString().trim()) ||
                mEdtBody.getText() == null || StringHelper.isEmpty(mEdtBody.getText().toString().trim())){
            DialogHelper.createConfirmationMessage(mActivity,
                    mActivity.getString(R.string.confirmation_send_message_title),
                    mActivity.getString(R.string.confirmation_send_message),
                    mActivity.getString(R.string.aceptar), mActivity.getString(R.string.cancelar),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           sendMessage();
                        }
                    }, mActivity.getResources().getColor(R.color.colorPrimary),
                    mActivity.getResources().getColor(R.color.state_reject));
        }else{
            sendMessage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend: {
                // Recipient validation runs first, and the blank-field confirmation is only
                // reached when it passes.
                if (validate()) {
                    checkIfShouldSended();
                }
                break;
            }
            case R.id.imgClose: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }
}
