// Stand-in for the site's API server: the photos and voice messages sent in a chat, written from
// the app's callers (ChatActivity's UploadFileToServer, helper.UploadAudio, CustomAdapterChat).
// upload_image keeps the "image" part as a picture of the sender (Store.photos, so Photos serves
// it under /photos/<db_id>/<name> and /photos/<db_id>/thumbnail/<name>) and answers its name as
// image_data.image_id, which the app sends as "[2|<image_id>]". upload_voice keeps the "voice"
// part (an MP3) and answers its name as file_name, sent as "[3|<file_name>]";
// GET /voice/files/<db_id>/<file_name> serves it back.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class ChatFiles {

    private ChatFiles() {
    }

    static void register() {
        ApiServer.route("upload_image", ChatFiles::uploadImage);
        ApiServer.route("upload_voice", ChatFiles::uploadVoice);
        ApiServer.routePublicPrefix("voice/files/", ChatFiles::serveVoice);
    }

    // upload_image?client_token= , multipart part "image"
    private static Object uploadImage(ApiServer.Request req) {
        ApiServer.Part part = req.file("image");
        String type = part == null ? null : Photos.imageType(part.data);
        if (type == null) {
            return ApiServer.refused("Please send a JPEG, PNG, GIF or WebP picture.");
        }
        Store.Photo photo = keep(req, type, Photos.extension(type), part.data);
        Store.get().photos.put(photo.name, photo);

        JsonObject imageData = new JsonObject();
        imageData.addProperty("image_id", photo.name);
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).add("image_data", imageData);
        return answer;
    }

    // upload_voice?client_token= , multipart part "voice"
    private static Object uploadVoice(ApiServer.Request req) {
        ApiServer.Part part = req.file("voice");
        if (part == null || !isMp3(part.data)) {
            return ApiServer.refused("Please send an MP3 recording.");
        }
        Store.Photo voice = keep(req, "audio/mpeg", "mp3", part.data);
        Store.get().voices.put(voice.name, voice);

        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).addProperty("file_name", voice.name);
        return answer;
    }

    // GET voice/files/<db_id>/<file_name>
    private static Object serveVoice(ApiServer.Request req) {
        String[] segments = req.path.substring("voice/files/".length()).split("/");
        Store.Photo voice = segments.length == 2 ? Store.get().voices.get(segments[1]) : null;
        if (voice == null || !segments[0].equals(String.valueOf(voice.ownerId))) {
            return new ApiServer.Raw(404, "text/plain; charset=utf-8", "No such recording".getBytes(StandardCharsets.UTF_8));
        }
        return new ApiServer.Raw(200, voice.contentType, voice.data);
    }

    private static Store.Photo keep(ApiServer.Request req, String type, String extension, byte[] data) {
        Store.Photo file = new Store.Photo();
        file.contentType = type;
        file.name = Store.get().newFileName(extension);
        file.ownerId = req.account.dbId;
        file.data = data;
        file.created = System.currentTimeMillis();
        return file;
    }

    /** An MP3 starts with an ID3 tag or with a frame header (11 set sync bits). */
    private static boolean isMp3(byte[] d) {
        return (d.length > 2 && d[0] == 'I' && d[1] == 'D' && d[2] == '3')
                || (d.length > 1 && (d[0] & 0xff) == 0xff && (d[1] & 0xe0) == 0xe0);
    }
}
