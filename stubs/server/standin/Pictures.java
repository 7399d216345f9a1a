// Stand-in for the site's API server: the member's own photos, written from the app's callers
// (ApprovedPicturesFragment, PendingPicturesFragment, helper.DeletePhotoHelper,
// helper.SetPrimaryPhotoHelper). The photos come from Photos' upload; each list is a "|"-joined
// photo_list of "<db_id>/<name>" paths (the app appends them to PICTURES_URL_KEY), in the member's
// photo order. Setting the main photo moves it to the front, so Store.primaryPhoto answers it.
package standin;

import com.google.gson.JsonObject;

final class Pictures {

    private Pictures() {
    }

    static void register() {
        ApiServer.route("profile_pictures", req -> list(req.account, true));
        ApiServer.route("profile_pictures_pending", req -> list(req.account, false));
        ApiServer.route("profile_pictures_delete", Pictures::delete);
        ApiServer.route("profile_picture_set_main", Pictures::setMain);
    }

    // profile_pictures?client_token= | profile_pictures_pending?client_token=
    private static JsonObject list(Store.Account account, boolean approved) {
        Store store = Store.get();
        StringBuilder list = new StringBuilder();
        for (String name : account.photos) {
            Store.Photo photo = store.photos.get(name);
            if (photo != null && photo.approved == approved) {
                list.append(list.length() == 0 ? "" : "|").append(store.photoPath(photo));
            }
        }
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).addProperty("photo_list", list.toString());
        return answer;
    }

    // profile_pictures_delete?client_token=&photo=<name>
    private static Object delete(ApiServer.Request req) {
        String name = req.param("photo", "");
        if (!req.account.photos.remove(name)) {
            return ApiServer.refused("No such picture.");
        }
        Store.get().photos.remove(name);
        return ApiServer.ok("Picture deleted.");
    }

    // profile_picture_set_main?client_token=&file=<name>
    private static Object setMain(ApiServer.Request req) {
        String name = req.param("file", "");
        Store.Photo photo = Store.get().photos.get(name);
        if (photo == null || !photo.approved || !req.account.photos.remove(name)) {
            return ApiServer.refused("Only an approved picture of yours can be the first one.");
        }
        req.account.photos.add(0, name);
        return ApiServer.ok("This is now your first picture.");
    }
}
