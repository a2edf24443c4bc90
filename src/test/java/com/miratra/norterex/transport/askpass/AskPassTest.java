/*
 * Tests the askpass path: Git, or SgAskPasswordMain started directly, sends get-http-credentials
 * with a credential id to an instance server on the port from its environment.
 * CredentialRequestListener answers from a TransportHost.Registry. startServer redirects
 * java.io.tmpdir and starts the server with an inline executor. It adds a recording listener ahead
 * of the answering one and registers handler "42". javaCommand, classPath, run and finish start
 * child JVMs and return their exit code with merged output, and CredentialHelperTest reuses them.
 */
package com.miratra.norterex.transport.askpass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import norterex.AbstractTransport;
import norterex.BasicCredentials;
import norterex.BuildInfo2;
import norterex.Credentials;
import norterex.CredentialsProvider;
import norterex.DirectExecutor;
import norterex.InstanceServer;
import norterex.InstanceSocket;
import norterex.LicenseInfo;
import norterex.ListenerHub;
import norterex.Location;
import norterex.Options;
import norterex.ScriptEnvironmentExtension;
import norterex.TestRepository;
import norterex.TransportContext;
import norterex.TransportHandler;
import norterex.TransportHost;
import norterex.TransportResult;

/**
 * Git asks the askpass program for user name and password; it passes the question to the running application.
 */
public class AskPassTest {

	@TempDir
	Path temp;

	private String oldTmpDir;
	private LicenseInfo licenseInfo;
	private ListenerHub server;
	/**
	 * A concurrent list, because the listener may add requests from a thread other than the
	 * test's.
	 */
	private final List<List<String>> requests = new CopyOnWriteArrayList<>();
	private final TransportHost.Registry registry = new TransportHost.Registry();

	@BeforeEach
	void startServer() throws IOException {
		// This comes first, so scripts written for Git go into the test's temporary directory.
		// restore puts the former value back.
		oldTmpDir = redirectTmpDir(temp);
		licenseInfo = LicenseInfo.create(BuildInfo2.getInstance().getVersion(), temp.resolve("settings"));
		server = InstanceServer.startServer(licenseInfo, Runnable::run);
		// records the requests and leaves them to the application's listener
		server.addListener((command, arguments) -> {
			if (command.equals("get-http-credentials")) {
				requests.add(arguments);
			}
			return false;
		});
		server.addListener(new CredentialRequestListener(registry));
		// Only id 42 is registered here, so a request for any other id, such as 43, has no
		// handler.
		registry.register("42", handler("42"));
	}

	/** Points java.io.tmpdir, where the programs for Git are written, at the directory; returns the former value. */
	public static String redirectTmpDir(Path dir) {
		final String old = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", dir.toString());
		return old;
	}

	/** A transport's handler as GitTransportInjector registers it, with credentials of the hosting provider. */
	static TransportHandler handler(String id) {
		// The provider ignores the location and attempt and always returns alice/s3cret.
		// clearCredentials does nothing.
		return new TransportHandler(id, Location.parse("http://localhost/bare.git"), new TransportContext() {
		}, new CredentialsProvider() {
			@Override
			public Credentials getCredentials(Location location, boolean firstAttempt) {
				return new BasicCredentials("alice", "s3cret");
			}

			@Override
			public void clearCredentials(Location location) {
			}
		}, new TransportHost.Store(), null);
	}

	@AfterEach
	void restore() {
		System.setProperty("java.io.tmpdir", oldTmpDir);
	}

	@Test
	void gitAuthenticatesWithTheAnswerOfTheApplication() throws Exception {
		final TestRepository repository = TestRepository.create(Files.createDirectory(temp.resolve("repo")));
		final String commit = repository.write("a.txt", "a").commit("first");
		final Path bare = temp.resolve("bare.git");
		repository.git("clone", "-q", "--bare", repository.getRoot().toString(), bare.toString());
		// update-server-info writes the ref listing that lets the plain file handler below serve
		// the repository over HTTP.
		repository.git("--git-dir=" + bare, "update-server-info");

		// This is the header Git must send once it has the answer: "Basic " followed by the Base64
		// of "alice:s3cret".
		final String expected = "Basic " + Base64.getEncoder().encodeToString("alice:s3cret".getBytes(StandardCharsets.UTF_8));
		final HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/bare.git/", exchange -> {
			// The path after "/bare.git/" is mapped to a file inside the bare repository.
			final Path file = bare.resolve(exchange.getRequestURI().getPath().substring("/bare.git/".length()));
			// Any request without exactly this header gets 401 with a Basic challenge, which makes
			// Git ask for credentials. A length of -1 sends no body.
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
				exchange.sendResponseHeaders(401, -1);
			} else if (Files.isRegularFile(file)) {
				final byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		http.start();
		final Transport transport = new Transport();
		try {
			// the environment as GitTransportInjector.configureEnvironment sets it, with the transport's credential id
			final Map<String, String> env = new HashMap<>();
			// Transport fills the environment with the installation variables, GIT_ASKPASS and the
			// credential id.
			transport.configureEnvironment(transport.id(), env);
			// The handler is registered under the transport's own id, so CredentialRequestListener
			// can answer Git's questions.
			registry.register(transport.id(), handler(transport.id()));
			// The askpass script's JVM needs this class path to load the askpass classes.
			env.put(ScriptEnvironmentExtension.CLASSPATH_ENV, classPath());

			// The empty credential.helper clears any configured helpers so Git turns to
			// GIT_ASKPASS. HOME and GIT_CONFIG_NOSYSTEM keep user and system config out, and
			// GIT_TERMINAL_PROMPT=0 keeps Git from prompting on a terminal.
			final ProcessBuilder builder = new ProcessBuilder(TestRepository.GIT.toString(), "-c", "credential.helper=",
					"ls-remote", "http://localhost:" + http.getAddress().getPort() + "/bare.git");
			builder.environment().putAll(env);
			builder.environment().put("HOME", temp.toString());
			builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
			builder.environment().put("GIT_TERMINAL_PROMPT", "0");
			final Result result = run(builder);
			assertEquals(0, result.code, result.output);
			// The ref line "<hash>\trefs/heads/main" is listed only if authentication succeeded.
			assertTrue(result.output.contains(commit + "\trefs/heads/main"), result.output);
		} finally {
			http.stop(0);
		}

		// first the user name (prompt passed), then the password of the user named in the URL
		assertEquals(2, requests.size(), requests.toString());
		// The fourth argument carries Git's prompt text, and the fifth carries the user name, here
		// taken from the URL in the password prompt.
		assertEquals(List.of("1", transport.id(), "false"), requests.get(0).subList(0, 3));
		assertTrue(requests.get(0).get(3).startsWith("Username for"), requests.toString());
		assertEquals(List.of("1", transport.id(), "false"), requests.get(1).subList(0, 3));
		assertEquals("alice", requests.get(1).get(4));
	}

	@Test
	void refusalOfTheApplicationEndsWithoutAnswer() throws Exception {
		// Id 43 has no registered handler, so the application refuses. The program exits with 1
		// and prints nothing.
		final Result refused = askPass("43", "Password for 'https://bob@example.com': ");
		assertEquals(1, refused.code, refused.output);
		assertEquals("", refused.output.trim());
		assertEquals("bob", requests.getFirst().get(4));

		// no prompt, no question to the application
		final Result noPrompt = askPass("42");
		assertEquals(1, noPrompt.code, noPrompt.output);
		assertEquals(1, requests.size());
	}

	@Test
	void aQuestionWaitingForTheUserLeavesOtherCommandsAnswered() throws Exception {
		// This is a separate server with its own settings directory, so the registered listeners
		// of startServer are not involved.
		final ListenerHub running = InstanceServer.startServer(LicenseInfo.create(BuildInfo2.getInstance().getVersion(), temp.resolve("running")), new DirectExecutor());
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch answered = new CountDownLatch(1);
		// "open" is answered at once, but any other command blocks until answered is counted down,
		// for at most 20 seconds.
		running.addListener((command, arguments) -> {
			if (command.equals("open")) {
				return true;
			}
			asked.countDown();
			try {
				return answered.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return false;
			}
		});
		// Sent asynchronously because this request blocks in the listener until the latch below is
		// released.
		CompletableFuture.runAsync(() -> {
			try {
				InstanceSocket.send(running.getPort(), "get-http-credentials");
			} catch (IOException ignored) {
			}
		});
		// Once the blocked question has reached the listener, "open" must still be answered, which
		// shows that one waiting command does not stall the others.
		asked.await(10, TimeUnit.SECONDS);
		assertTrue(InstanceSocket.send(running.getPort(), "open"));
		answered.countDown();
	}

	@Test
	void missingPortOrIdFails() throws Exception {
		final ProcessBuilder builder = javaCommand(SgAskPasswordMain.class, "Password: ");
		// The port variable is removed, in case it is inherited from this JVM's environment. Then
		// a non-numeric id is tried with the port set. Neither case may reach the server's
		// listeners.
		builder.environment().remove(ScriptEnvironmentExtension.PORT_ENV);
		builder.environment().put("norterex_intern_httpId", "42");
		assertTrue(run(builder).code != 0);
		assertTrue(askPass("not-a-number", "Password: ").code != 0);
		assertTrue(requests.isEmpty());
	}

	private Result askPass(String id, String... args) throws Exception {
		final ProcessBuilder builder = javaCommand(SgAskPasswordMain.class, args);
		builder.environment().put(ScriptEnvironmentExtension.PORT_ENV, String.valueOf(server.getPort()));
		builder.environment().put("norterex_intern_httpId", id);
		return run(builder);
	}

	public static ProcessBuilder javaCommand(Class<?> mainClass, String... args) {
		// The child runs the java binary of this JVM's java.home with the same class path.
		final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", classPath(), mainClass.getName()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command);
	}

	/** The class path of this JVM, also where a launcher loads the classes through a class loader of its own. */
	public static String classPath() {
		final StringBuilder result = new StringBuilder(System.getProperty("java.class.path"));
		// When the context class loader is a URLClassLoader, its URLs are turned into file paths
		// and appended.
		if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader loader) {
			for (URL url : loader.getURLs()) {
				result.append(File.pathSeparator).append(Path.of(URI.create(url.toString())));
			}
		}
		return result.toString();
	}

	static Result run(ProcessBuilder builder) throws Exception {
		final Process process = builder.redirectErrorStream(true).start();
		// Closing stdin lets a child that reads input see end of stream instead of waiting
		// forever.
		process.getOutputStream().close();
		return finish(process);
	}

	/** Waits for the process (killing it after a minute) and returns its exit code and output. */
	public static Result finish(Process process) throws Exception {
		// Output is read on another thread, so a child that fills the pipe cannot block waitFor.
		final CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
			try {
				return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return e.toString();
			}
		});
		// After 30 seconds the process is killed and awaited, and the test fails with whatever
		// output was collected.
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
			throw new AssertionError("the process did not end: " + output.get());
		}
		return new Result(process.exitValue(), output.get());
	}

	/**
	 * A transport with no-op lifecycle methods. Its configureEnvironment builds the askpass
	 * environment, and id exposes the credential id that AbstractTransport assigns.
	 */
	private final class Transport extends AbstractTransport {
		String id() {
			return getCredentialId();
		}

		@Override
		protected void configureEnvironment(String credentialId, Map<String, String> env) {
			addInstallationEnv(licenseInfo, env);
			env.put("GIT_ASKPASS", getScriptPath("askpass"));
			env.put("norterex_intern_httpId", credentialId);
		}

		@Override
		public void configureForGit(Map<String, List<String>> conf) {
		}

		@Override
		public Options prepare(Options options) {
			return options;
		}

		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		protected void onCompleted(TransportResult result) {
		}
	}

	public record Result(int code, String output) {
	}
}
