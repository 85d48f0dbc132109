package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The user's to-do list under ToDo/<uid>: an item is added from the input field and removed when
 * tapped (done).
 */
public class ToDoActivity extends AppCompatActivity {

    private DatabaseReference mDatabaseToDo;
    private FirebaseListAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do);

        // Assumes a signed-in user; every item lives under that user's uid.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mDatabaseToDo = FirebaseDatabase.getInstance().getReference().child(Constants.TO_DO).child(uid);

        final EditText input = findViewById(R.id.todo_input);
        findViewById(R.id.add_todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // push() makes a new unique key for each item, so the same text can be added
                    // several times as separate entries.
                    mDatabaseToDo.push().setValue(text);
                    input.setText("");
                }
            }
        });

        ListView list = findViewById(R.id.todo_list);
        // The empty view is shown while the adapter has no items.
        list.setEmptyView(findViewById(R.id.empty_todo));
        mAdapter = new FirebaseListAdapter<String>(this, String.class, android.R.layout.simple_list_item_1, mDatabaseToDo) {
            @Override
            protected void populateView(View v, String item, int position) {
                ((TextView) v.findViewById(android.R.id.text1)).setText(item);
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getRef maps the tapped position to that item's database child; removing the
                // child lets the adapter drop the row.
                mAdapter.getRef(position).removeValue();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup detaches the adapter's database listener when the screen is destroyed.
        mAdapter.cleanup();
    }
}
