// Stand-in for androidx.activity.result.ActivityResultCallback: receives the answer to a request.
package androidx.activity.result;

public interface ActivityResultCallback<O> {

    void onActivityResult(O result);
}
