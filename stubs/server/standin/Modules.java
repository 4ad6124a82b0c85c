/* Stand-in backend: the modules that answer each part of the app's servers. */
package standin;

import java.io.File;
import java.net.InetAddress;

import standin.im.ImServer;

final class Modules {

	static void install(Backend b) throws Exception {
		// the IM server on the backend's address; its address query is an HTTP route (R.string.im_directory_url)
		ImServer im = new ImServer(new File(Backend.DATA, "im-data.txt"));
		im.start(InetAddress.getByName(b.address), ImServer.DEFAULT_PORT);
		b.onStop(im::stop);
		standin.im.Services.install(b, im); // conference middleware, robot, service accounts, portraits, mmtf, upgrade
		b.route(null, "/ecloud/service", r -> Backend.Response.bytes("text/plain;charset=UTF-8",
				im.directory().getBytes("UTF-8")));
		standin.meeting.MeetingServer.install(b); // meeting-room booking and its clientLogin (data/meeting.json)
		standin.oa.OaServer.install(b); // the OA portal: login, services, notices, push, logs... (data/oa.json)
		standin.files.FileServer.install(b); // chat attachments: the upload socket (18091) and the downloads of im.corp.example
	}
}
