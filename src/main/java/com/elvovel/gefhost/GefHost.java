package com.elvovel.gefhost;

import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalMemcacheServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.google.appengine.tools.development.testing.LocalURLFetchServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalUserServiceTestConfig;
import com.google.apphosting.api.ApiProxy;
import com.elvovel.gef.services.CloudStorageService;
import com.google.cloud.storage.Blob;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Host for the data editor web app (src/main/webapp) outside App Engine: an embedded Jetty with
 * JSP, App Engine's local services (in-memory datastore, memcache, users with one signed-in
 * editor, urlfetch) and image storage in google-cloud-nio's in-process store. Holds nothing of
 * the editor itself.
 *
 * The stored files are served at /storage/BUCKET/NAME, standing in for the storage service's public
 * URLs; the web app's image host (imageHostDomain) is this address, or the setting imageHostUrl.
 *
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=com.elvovel.gefhost.GefHost [-Dexec.args=PORT]
 *   [-DimageHostUrl=http://HOST:PORT/storage/gef-images]
 */
public class GefHost {

	/** The signed-in user of the local user service; given admin EditorPermissions at start. */
	public static final String EDITOR_EMAIL = "editor@localhost";

	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(
			new LocalDatastoreServiceTestConfig().setNoStorage(true),
			new LocalMemcacheServiceTestConfig(),
			new LocalUserServiceTestConfig(),
			new LocalURLFetchServiceTestConfig())
			.setEnvIsLoggedIn(true).setEnvEmail(EDITOR_EMAIL).setEnvAuthDomain("localhost").setEnvIsAdmin(true);

	/** Where the pages and the editor find the stored images; by default this host's /storage/BUCKET. */
	private static final String IMAGE_HOST_PROPERTY = "imageHostUrl";

	private Server server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		GefHost host = new GefHost();
		host.start(port);
		System.out.println("GEF editor on http://localhost:" + host.getPort() + "/dataeditor.jsp");
		host.server.join();
	}

	/**
	 * Starts the services and Jetty on localhost; port 0 picks a free port (see getPort()).
	 */
	public void start(int port) throws Exception {
		System.setProperty(CloudStorageService.LOCAL_STORAGE_PROPERTY, "true");
		helper.setUp();
		final ApiProxy.Environment environment = ApiProxy.getCurrentEnvironment();

		Entity editor = new Entity("EditorPermissions");
		editor.setProperty("email", EDITOR_EMAIL);
		editor.setProperty("name", "Local editor");
		editor.setProperty("admin", true);
		DatastoreServiceFactory.getDatastoreService().put(editor);

		server = new Server();
		// The export page comes back to api/v1/import/ as one GET (?data=...): a default page of
		// 100 entities is far past Jetty's 8 KB request line.
		HttpConfiguration httpConfig = new HttpConfiguration();
		httpConfig.setRequestHeaderSize(1 << 20);
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		// The web app, then each class path jar's META-INF/resources (the pages' script libraries), as
		// Servlet 3 serves them; Jetty itself does so only for jars under WEB-INF/lib.
		List<Resource> bases = new ArrayList<>();
		bases.add(Resource.newResource(findWebappDir()));
		for (URL resources : Collections.list(GefHost.class.getClassLoader().getResources("META-INF/resources")))
			bases.add(Resource.newResource(resources));
		context.setBaseResource(new ResourceCollection(bases.toArray(new Resource[0])));
		context.setParentLoaderPriority(true);
		File tmp = Files.createTempDirectory("gefhost-jsp").toFile();
		context.setAttribute("javax.servlet.context.tempdir", tmp);
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		List<ContainerInitializer> initializers = new ArrayList<>();
		initializers.add(new ContainerInitializer(new JettyJasperInitializer(), null));
		context.setAttribute("org.eclipse.jetty.containerInitializers", initializers);
		context.addBean(new ServletContainerInitializersStarter(context), true);
		context.addFilter(new FilterHolder(new ApiEnvironmentFilter(environment)), "/*",
				EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.INCLUDE, DispatcherType.ERROR));
		context.addServlet(new ServletHolder(new StoredFileServlet()), "/storage/*");
		server.setHandler(context);
		server.start();
		// Read by the servlets on each request; web.xml's value is set while the context starts.
		context.setInitParameter("imageHostDomain", System.getProperty(IMAGE_HOST_PROPERTY,
				"http://localhost:" + getPort() + "/storage/" + context.getInitParameter("imageBucketName")));
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		if (server != null)
			server.stop();
		helper.tearDown();
	}

	private static File findWebappDir() {
		File dir = new File("src/main/webapp");
		if (!new File(dir, "WEB-INF/web.xml").isFile())
			throw new IllegalStateException("Run from the project root: " + dir.getAbsolutePath() + " has no WEB-INF/web.xml.");
		return dir;
	}

	/**
	 * The storage service's public URLs on this host: GET /storage/BUCKET/NAME answers the stored
	 * file NAME of BUCKET.
	 */
	static class StoredFileServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
			int slash = path.indexOf('/');
			Blob file = slash < 1 ? null : new CloudStorageService(null, path.substring(0, slash), null).getFile(path.substring(slash + 1));
			if (file == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String type = getServletContext().getMimeType(file.getName());
			response.setContentType(type != null ? type : file.getContentType());
			response.getOutputStream().write(file.getContent());
		}
	}

	/**
	 * App Engine API calls need the API environment on the calling thread; Jetty's request
	 * threads get the one the local services were set up with.
	 */
	static class ApiEnvironmentFilter implements Filter {
		private final ApiProxy.Environment environment;

		ApiEnvironmentFilter(ApiProxy.Environment environment) {
			this.environment = environment;
		}

		@Override
		public void init(FilterConfig filterConfig) {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
			ApiProxy.Environment previous = ApiProxy.getCurrentEnvironment();
			ApiProxy.setEnvironmentForCurrentThread(environment);
			try {
				chain.doFilter(request, response);
			} finally {
				if (previous == null)
					ApiProxy.clearEnvironmentForCurrentThread();
				else
					ApiProxy.setEnvironmentForCurrentThread(previous);
			}
		}

		@Override
		public void destroy() {
		}
	}
}
