// Stand-in for the site's API server: profile photos, written from the app's callers
// (AddPictureActivity via helper.UploadFileToServer, the Glide loads of PICTURES_URL_KEY + path).
// profile_pictures_upload stores the "image" part; the photo stays pending until approved.
// GET /photos/<name>, /photos/<db_id>/<name> and /photos/<db_id>/thumbnail/<name> serve the bytes
// (login hands out ApiServer.PHOTOS_URL as profile_photo_path). /standin/approve_photo?name=<name>
// is the stand-in's own call (not the app's): it does what the site's staff did, approve a photo.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Photos {

    private Photos() {
    }

    static void register() {
        ApiServer.route("profile_pictures_upload", Photos::upload);
        ApiServer.routePublicPrefix("photos/", Photos::serve);
        ApiServer.routePublic("standin/approve_photo", Photos::approve);
    }

    // profile_pictures_upload?client_token= , multipart part "image"
    private static Object upload(ApiServer.Request req) {
        ApiServer.Part part = req.file("image");
        String type = part == null ? null : imageType(part.data);
        if (type == null) {
            return ApiServer.refused("Please send a JPEG, PNG, GIF or WebP picture.");
        }
        Store store = Store.get();
        Store.Photo photo = new Store.Photo();
        photo.contentType = type;
        photo.name = store.newFileName(extension(photo.contentType));
        photo.ownerId = req.account.dbId;
        photo.data = part.data;
        photo.created = System.currentTimeMillis();
        store.photos.put(photo.name, photo);
        req.account.photos.add(photo.name);

        JsonObject answer = ApiServer.ok("Your picture is received; it shows once approved.");
        ApiServer.info(answer).addProperty("file_name", photo.name);
        return answer;
    }

    // GET photos/<name> | photos/<db_id>/<name> | photos/<db_id>/thumbnail/<name>
    private static Object serve(ApiServer.Request req) {
        String[] segments = req.path.substring("photos/".length()).split("/");
        Store.Photo photo = Store.get().photos.get(segments[segments.length - 1]);
        boolean shape = segments.length == 1 || segments.length == 2
                || (segments.length == 3 && segments[1].equals("thumbnail"));
        if (photo == null || !shape || (segments.length > 1 && !segments[0].equals(String.valueOf(photo.ownerId)))) {
            return new ApiServer.Raw(404, "text/plain; charset=utf-8", "No such picture".getBytes(StandardCharsets.UTF_8));
        }
        return new ApiServer.Raw(200, photo.contentType, photo.data);
    }

    // standin/approve_photo?name=<file name>
    private static Object approve(ApiServer.Request req) {
        Store.Photo photo = Store.get().photos.get(req.param("name", ""));
        if (photo == null) {
            return ApiServer.refused("No such picture.");
        }
        photo.approved = true;
        return ApiServer.ok("Picture approved.");
    }

    /** The picture's type from its first bytes; null when it is none of these. */
    static String imageType(byte[] d) {
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    static String extension(String imageType) {
        return imageType.equals("image/jpeg") ? "jpg" : imageType.substring("image/".length());
    }
}
