// Build-only placeholder for the first commit's ProfileActivity, which issue 3 brings into the
// build: the speed-dating and travel rows start it. (Kept outside the package folders so the
// pom exclude of the real file does not match it.) Drop this folder and its source root in
// pom.xml when issue 3 is merged.
package com.daldelia.swingers.app.activities;

import android.support.v7.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity {
}
