/*
 * Gives the chat screen a text input row: typed messages are sent through MessengerService
 * together with the db_id given to newInstance, and the attach and record buttons hand control
 * back to the host activity. The id travels in the fragment's arguments, set by newInstance and
 * read in onCreateView, so it survives the fragment being recreated.
 */
package com.daldelia.swingers.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.services.MessengerService;

import org.json.JSONObject;

/**
 * Fragmento mensajes de texto
 */
public class TextMessageFragment extends Fragment {

    private EditText message;
    private Button send;
    private Button record;
    private ImageView attached;
    private String db_id;

    public static TextMessageFragment newInstance(String db_id) {
        TextMessageFragment f = new TextMessageFragment();
        Bundle b = new Bundle();
        b.putString("db_id", db_id);

        f.setArguments(b);

        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text_message, container, false);
        db_id = getArguments().getString("db_id");
        message = (EditText) v.findViewById(R.id.message);
        send = (Button) v.findViewById(R.id.send);
        attached = (ImageView) v.findViewById(R.id.attached);
        // Both the attach and record handlers cast the host to ChatActivity, so this fragment
        // works only inside that activity.
        attached.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ChatActivity) getActivity()).selectImage();
            }
        });

        send.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // Text is trimmed, so blank or whitespace-only input sends nothing.
                final String msg = message.getText().toString().trim();

                if (!TextUtils.isEmpty(msg)) {
                    try {
                        // The payload carries the text under "message" and the id under "DB_ID";
                        // the field is cleared only after EmmitMessage returns without throwing,
                        // so a failed send keeps the text for another try.
                        JSONObject obj = new JSONObject();
                        obj.put("message", msg);
                        obj.put("DB_ID", db_id);
                        MessengerService.getInstance().EmmitMessage(obj);
                        message.setText("");
                    } catch (Exception e) {
                        LoggerApiHelper.getInstance().logException(e,getActivity());
                        Log.d("Exception Emit", e.getMessage());
                    }
                }
            }

        });

        record = (Button) v.findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                ((ChatActivity) getActivity()).loadFragment(2);
            }
        });

        return v;
    }
}
