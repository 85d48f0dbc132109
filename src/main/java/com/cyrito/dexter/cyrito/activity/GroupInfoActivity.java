/*
 * Fills the group info screen first from the launching intent's extras and then from the realtime
 * database. Name, icon and creation date come straight from the extras. The member list comes from
 * one single read of the group's member keys, followed by one more single read per member for that
 * user's name. Each name is appended to the list adapter when its read returns, so names appear
 * one by one, in whatever order the reads complete. The creator's entry is found by comparing each
 * member key with the groupCreatorId extra.
 */
package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a group's name, icon and creation date (extras from GroupChatActivity) and the names of
 * its members (the keys of groups_data/<key>/group_members, names from Users).
 */
public class GroupInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        Toolbar toolbar = findViewById(R.id.group_info_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.group_info_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extras are required: getExtras() and the groupName value are used without a null
        // check, and groupName needs at least one character for the letter icon.
        Bundle extras = getIntent().getExtras();
        String groupName = extras.getString("groupName");
        String groupImage = extras.getString("groupImage");
        final String groupCreatorId = extras.getString("groupCreatorId");
        String dateCreated = extras.getString("groupDateCreated");

        ((TextView) findViewById(R.id.group_info_name)).setText(groupName);
        ImageView icon = findViewById(R.id.group_info_icon);
        // When the thumbnail extra holds the text "null", a round letter icon is drawn instead of
        // a picture. It uses the name's first character, upper-cased, on a randomly chosen
        // material colour, so the colour can change each time the screen opens. Otherwise the full
        // image URL from groupImage is loaded and cropped to a circle.
        if ("null".equals(extras.getString("groupImageThumb"))) {
            icon.setImageDrawable(TextDrawable.builder().beginConfig().withBorder(4).endConfig().round()
                    .build(groupName.substring(0, 1).toUpperCase(), ColorGenerator.MATERIAL.getRandomColor()));
        } else {
            Picasso.with(this).load(groupImage).transform(new CircleTransform()).placeholder(R.drawable.profile).into(icon);
        }
        // dateCreated is written by CreateGroupActivity as yyyy-MM-dd'T'HH:mm:ssZ (Locale.CANADA)
        try {
            // A null date makes parse throw NullPointerException, and a string of another shape
            // throws ParseException; both leave the raw text in place. A parsed value is shown as
            // a long date in the device's default locale.
            dateCreated = DateFormat.getDateInstance(DateFormat.LONG).format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA).parse(dateCreated));
        } catch (ParseException | NullPointerException e) {
            // shown as stored
        }
        ((TextView) findViewById(R.id.group_info_date)).setText(getString(R.string.group_info_created, dateCreated));

        final ArrayAdapter<String> members = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.group_info_members)).setAdapter(members);
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("groups_data").child(extras.getString("groupKey")).child("group_members")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot member : dataSnapshot.getChildren()) {
                            // Captured for each member so that the name callback, which runs
                            // later, still knows whether this member is the creator.
                            final boolean creator = member.getKey().equals(groupCreatorId);
                            root.child("Users").child(member.getKey()).child("name")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot name) {
                                            // The creator's name is wrapped in the
                                            // group_info_creator format string; every other name
                                            // is added as String.valueOf of the stored value.
                                            members.add(creator ? getString(R.string.group_info_creator, name.getValue())
                                                    : String.valueOf(name.getValue()));
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
