/*
 * Shows the profile stored in the local database and lets the user replace the profile picture.
 * onCreate starts a cursor loader whose background query fills the text fields, keeps memberId and
 * profilePictureUrl, and loads the stored picture into a circular image. Tapping the picture opens
 * a chooser dialog: option index 0 takes a photo with the camera and any other index opens a JPEG
 * picker, with a permission request first when DocumentPicker reports the needed permissions
 * missing. Either result is scaled to 150x150, shown at once and sent through POSTUploadPicture,
 * whose callback writes the returned URL back to the database under memberId.
 */
package help.tdh.com.tdh.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import help.tdh.com.tdh.R;
import help.tdh.com.tdh.api.photo_upload.POSTUploadPicture;
import help.tdh.com.tdh.api.photo_upload.UploadPictureListener;
import help.tdh.com.tdh.api.photo_upload.UploadPictureResponse;
import help.tdh.com.tdh.customview.CircleTransform;
import help.tdh.com.tdh.customview.dialog.ProfilePictureHelperDialog;
import help.tdh.com.tdh.database.DBConstants;
import help.tdh.com.tdh.database.DataHelper;
import help.tdh.com.tdh.database.SQLiteCursorLoader;
import help.tdh.com.tdh.util.file.DocumentPicker;
import help.tdh.com.tdh.util.stringbuilder.AddressUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, UploadPictureListener {
    /**
     * Loader id, used both to start the loader in onCreate and to destroy it in onDestroy.
     */
    private final int TEAM_LEAD_PROFILE_LOADER = 0;
    private RoundedImageView profilePictureImageView;
    private TextView memberNameTextView;
    private TextView memberMobileNumberTextView;
    private TextView memberEmailTextView;
    private TextView memberAgeTextView;
    private TextView fatherNameTextView;
    private TextView motherNameTextView;
    private TextView presentAddressTextView;
    private TextView districtTextView;
    private LinearLayout memberAgeLayout;
    /**
     * Remote picture URL, read from the profile row and replaced after a successful upload.
     */
    private String profilePictureUrl;

    /**
     * Id from the profile row; stays 0 until the loader delivers a non-empty cursor, and is the
     * key used to save the uploaded picture URL.
     */
    private long memberId;


    /**
     * Request codes; onActivityResult and onRequestPermissionsResult branch on these, so each must
     * stay distinct.
     */
    private static final int IMAGE_REQ = 111;
    private static final int CAMERA_PERMISSION_REQ = 112;
    private static final int CAMERA_REQ = 113;
    private static final int PERMISSION_REQ = 115;
    /**
     * Dialog option kept while a permission request is pending, so the grant handler can resume
     * the same action; -1 means nothing chosen yet.
     */
    private int mSelectedOptionForImage = -1;

    /**
     * Asked for together by requestRequiredPermissions, which sends only those not yet granted.
     */
    private static final String[] NECESSARY_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private POSTUploadPicture postUploadPicture;

    /**
     * Last picked or captured image after scaling to 150x150; uploadPic sends whatever this holds.
     */
    private Bitmap bitmap = null;

    /**
     * Labels from the upload_picker_action array; their order sets the indices, with index 0
     * meaning camera.
     */
    private List<String> mOptionsForImageSelectionList;
    private ProfilePictureHelperDialog profilePictureHelperDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before initProfilePicHelperDialog, which hands this list to the dialog.
        mOptionsForImageSelectionList = Arrays.asList(getResources().getStringArray(R.array.upload_picker_action));

        initializeViews();
        // The dialog must exist before setButtonActions wires the picture tap to show it.
        initProfilePicHelperDialog();
        setButtonActions();
        // forceLoad starts the query right away instead of waiting for the loader to decide to
        // load.
        getSupportLoaderManager().initLoader(TEAM_LEAD_PROFILE_LOADER, null, this).forceLoad();
        // This activity is both context and UploadPictureListener, so upload results arrive in
        // onProfilePictureUploaded.
        postUploadPicture = new POSTUploadPicture(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the loader and its cursor together with the activity.
        getSupportLoaderManager().destroyLoader(TEAM_LEAD_PROFILE_LOADER);

        super.onDestroy();
    }

    private void setButtonActions() {
        profilePictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePictureHelperDialog.show();
            }
        });
    }


    private void initProfilePicHelperDialog() {
        profilePictureHelperDialog = new ProfilePictureHelperDialog(this, getString(R.string.select_an_image), mOptionsForImageSelectionList);
        profilePictureHelperDialog.setOnResourceSelectedListener(new ProfilePictureHelperDialog.OnResourceSelectedListener() {
            @Override
            public void onResourceSelected(int selectedResourceIndex, String origin) {
                // With permissions present the choice runs at once; otherwise it is stored and
                // replayed from onRequestPermissionsResult under PERMISSION_REQ.
                if (DocumentPicker.ifNecessaryPermissionExists(ProfileActivity.this)) {
                    // Index 0 is the camera; every other index goes to the gallery picker.
                    if (selectedResourceIndex == 0) {
                        takePhoto();
                    } else {
                        selectImage();
                    }

                } else {
                    mSelectedOptionForImage = selectedResourceIndex;
                    requestRequiredPermissions(PERMISSION_REQ);
                }
            }
        });
    }


    /**
     * Collects only the permissions not yet granted and requests them under the given code; if
     * both are granted, an empty array is passed.
     */
    private void requestRequiredPermissions(int requestCode) {
        List<String> permissionsList = new ArrayList<>();

        for (String permission : NECESSARY_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }

        }

        ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
    }


    /**
     * Binds the views of activity_profile; must run before any loader result or dialog touches
     * them.
     */
    private void initializeViews() {
        profilePictureImageView = findViewById(R.id.profile_picture);
        memberNameTextView = findViewById(R.id.member_name);
        memberMobileNumberTextView = findViewById(R.id.member_mobile);
        memberEmailTextView = findViewById(R.id.member_email);
        memberAgeTextView = findViewById(R.id.member_age);
        fatherNameTextView = findViewById(R.id.member_father_name);
        motherNameTextView = findViewById(R.id.member_mother_name);
        presentAddressTextView = findViewById(R.id.member_present_address);
        districtTextView = findViewById(R.id.member_address_district);
        memberAgeLayout = findViewById(R.id.age_layout);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new SQLiteCursorLoader(this) {
            @Override
            public Cursor loadInBackground() {
                // A null cursor is returned as is and reaches populateMemberDetails, which ignores
                // it.
                final Cursor cursor = DataHelper.getInstance(ProfileActivity.this).getUserProfile();
                if (cursor != null) {
                    registerContentObserver(cursor, DBConstants.DB_TABLE_TEAM_LEAD_URI);
                }
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Called on the main thread with each new cursor, so all view updates happen in
        // populateMemberDetails.
        populateMemberDetails(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void populateMemberDetails(Cursor cursor) {

        // A missing or empty result leaves the layout untouched and memberId at 0.
        if (cursor == null || cursor.getCount() < 1) {
            return;
        }

        try {
            // Only the first row is read; the profile is treated as a single row.
            cursor.moveToFirst();

            // getInt narrows the id to int before it is stored in the long field.
            memberId = cursor.getInt(cursor.getColumnIndex("member_id"));
            profilePictureUrl = cursor.getString(cursor.getColumnIndex("member_profile_pic"));
            String memberAge = cursor.getString(cursor.getColumnIndex("member_dob"));

            // A null date of birth hides the whole age row instead of showing an empty value.
            if (memberAge != null) {
                memberAgeTextView.setText(memberAge);
            } else {
                memberAgeLayout.setVisibility(View.GONE);
            }

            String houseNo = cursor.getString(cursor.getColumnIndex("address_house_no"));
            String roadNo = cursor.getString(cursor.getColumnIndex("address_road_no"));
            String block = cursor.getString(cursor.getColumnIndex("address_block"));
            String area = cursor.getString(cursor.getColumnIndex("address_area"));
            String policeStation = cursor.getString(cursor.getColumnIndex("member_police_station"));
            String postOffice = cursor.getString(cursor.getColumnIndex("member_post_office"));
            String postalCode = cursor.getString(cursor.getColumnIndex("member_postal_code"));
            String addressLineOne = cursor.getString(cursor.getColumnIndex("address_line_one"));
            String addressLineTwo = cursor.getString(cursor.getColumnIndex("address_line_two"));

            // Joins the separate address parts into one display string for presentAddressTextView.
            String address = AddressUtil.processProfileAddress(ProfileActivity.this, addressLineOne,
                    addressLineTwo, houseNo, roadNo, block, area, policeStation, postOffice,
                    postalCode);

            memberNameTextView.setText(cursor.getString(cursor.getColumnIndex("member_name")));
            memberMobileNumberTextView.setText(cursor.getString(cursor.getColumnIndex("member_mobile")));
            memberEmailTextView.setText(cursor.getString(cursor.getColumnIndex("member_email")));
            fatherNameTextView.setText(cursor.getString(cursor.getColumnIndex("father_name")));
            motherNameTextView.setText(cursor.getString(cursor.getColumnIndex("mother_name")));
            presentAddressTextView.setText(address);
            districtTextView.setText(cursor.getString(cursor.getColumnIndex("member_district")));

            // Placeholder and error image are both ic_profile, so a null or unreachable URL shows
            // the default icon, cropped to a circle by CircleTransform.
            Glide.with(this)
                    .load(profilePictureUrl)
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .dontAnimate()
                    .transform(new CircleTransform(this))
                    .into(profilePictureImageView);

        } catch (Exception e) {
            // Any failure, such as a missing column, is printed and stops the remaining fields
            // from being filled.
            e.printStackTrace();
        }
    }


    /**
     * Opens a content picker limited to JPEG; the chosen URI comes back in onActivityResult under
     * IMAGE_REQ.
     */
    private void selectImage() {
        Intent i = new Intent();
        i.setType("image/jpeg");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, IMAGE_REQ);
    }


    /**
     * Checks CAMERA on its own; when missing, a single-permission request is made and the capture
     * starts from onRequestPermissionsResult once granted.
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQ);
        } else {
            // The intent carries no output URI, so the result holds only the small thumbnail in
            // the "data" extra.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAMERA_REQ);
        }
    }

    /**
     * Sends the current bitmap; the outcome arrives in onProfilePictureUploaded.
     */
    private void uploadPic() {
        postUploadPicture.requestAddPicture(bitmap);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQ) {
            // Only the first result decides. For this request code, the one permission asked for
            // is CAMERA. An interrupted request has no results and counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQ);
            } else {
                Toast.makeText(this, R.string.permission_required_camera_documents, Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == PERMISSION_REQ) {
            // With both permissions missing, the first result belongs to CAMERA, since the request
            // keeps NECESSARY_PERMISSIONS order.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Replays the option stored when the dialog choice was made; index 0 again means
                // camera.
                if (mSelectedOptionForImage == 0) {
                    takePhoto();
                } else {
                    selectImage();
                }
            } else {
                Toast.makeText(this, R.string.could_not_load_image, Toast.LENGTH_LONG).show();
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent leaves the shown picture and bitmap unchanged.
        if (requestCode == IMAGE_REQ && resultCode == Activity.RESULT_OK
                && data != null) {
            Uri path = data.getData();
            try {
                // Decodes the full image from the returned content URI. Its 150x150 copy is what
                // uploadPic sends.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), path);
                // Scales to exactly 150x150 with filtering and without keeping the aspect ratio; a
                // 300x200 image is halved in width and scaled by 0.75 in height.
                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);

                // Shows the local bitmap at once, before the upload result is known.
                Glide.with(this)
                        .load(bitmap)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_profile)
                                .override(150, 150)
                                .centerCrop())
                        .into(profilePictureImageView);

                // Reached only when decoding succeeded; an IOException from getBitmap skips both
                // display and upload.
                uploadPic();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQ && resultCode == Activity.RESULT_OK) {

            // The camera result carries its thumbnail in the extras under "data".
            Bundle extras = data.getExtras();
            bitmap = (Bitmap) extras.get("data");
            // Same 150x150 scaling as the gallery path, so both routes upload one size.
            bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            Glide.with(this)
                    .load(bitmap)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile)
                            .override(150, 150)
                            .centerCrop())
                    .into(profilePictureImageView);
            uploadPic();
        }
    }

    @Override
    public void onProfilePictureUploaded(UploadPictureResponse uploadPictureResponse) {
        // A null response counts as failure: the local picture stays on screen but nothing is
        // saved.
        if (uploadPictureResponse != null) {
            // Saves the new URL in the team lead row keyed by memberId, so the next load shows the
            // uploaded picture.
            DataHelper.getInstance(ProfileActivity.this).updateTeamLeadImage(memberId, uploadPictureResponse.profile_picture_url);
            profilePictureUrl = uploadPictureResponse.profile_picture_url;
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.could_not_upload_image), Toast.LENGTH_LONG).show();
        }
    }
}
