/*
 * Runs SgCredentialsHelperMain in a child JVM, feeds Git's credential input as key=value lines on
 * stdin, and checks the lines it prints. startInstance first takes the instance lock and starts
 * the server. It adds a recording listener ahead of CredentialRequestListener, whose registry
 * holds handler "7", and writes the startup marker last. The child gets the same settings
 * directory through -Dnorterex.settings.dir, so it reaches this instance. tearDown releases the
 * lock only if a test took it.
 */
package com.miratra.norterex.transport.askpass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.BuildInfo2;
import norterex.InstanceLock;
import norterex.InstanceServer;
import norterex.LicenseInfo;
import norterex.ListenerHub;
import norterex.TransportHost;

/**
 * Git's credential helper asks the running application (waiting for it to have started) for the credentials.
 */
class CredentialHelperTest {

	@TempDir
	Path temp;

	private LicenseInfo licenseInfo;
	private InstanceLock instanceLock;
	private final List<List<String>> requests = new CopyOnWriteArrayList<>();

	@BeforeEach
	void setUp() {
		// The helper is later pointed at this same settings path, which is how it finds the
		// server's port and marker.
		licenseInfo = LicenseInfo.create(BuildInfo2.getInstance().getVersion(), temp.resolve("settings"));
	}

	@AfterEach
	void tearDown() throws IOException {
		if (instanceLock != null) {
			instanceLock.close();
		}
	}

	/** Starts the instance as NorteRexMain does: lock, server with its listener, startup marker. */
	private void startInstance() throws IOException {
		instanceLock = new InstanceLock(InstanceServer.getLockFile(licenseInfo));
		// The lock on this fresh settings directory must be free, or the test cannot act as the
		// running instance.
		assertTrue(instanceLock.tryAcquire(false, false));
		final ListenerHub server = InstanceServer.startServer(licenseInfo, Runnable::run);
		server.addListener((command, arguments) -> {
			if (command.equals("get-credentials-helper")) {
				requests.add(arguments);
			}
			return false;
		});
		final TransportHost.Registry registry = new TransportHost.Registry();
		registry.register("7", AskPassTest.handler("7"));
		server.addListener(new CredentialRequestListener(registry));
		// The marker is written only after both listeners are added, so a helper that finds it
		// reaches a server that can already answer.
		InstanceServer.writeStartupMarker(licenseInfo);
	}

	@Test
	void answersGitWithTheCredentialsOfTheApplication() throws Exception {
		startInstance();
		// The input names the protocol, host and user. --credential=7 matches the registered
		// handler, whose answer comes back in Git's username=/password= format.
		final AskPassTest.Result result = helper("protocol=https\nhost=example.com\nusername=bob\n", "--credential=7", "--silent", "get");
		assertEquals(0, result.code(), result.output());
		assertEquals("username=alice\npassword=s3cret\n", result.output());
		// The recorded arguments carry the id, the operation and, in order, the protocol, host and
		// user name from stdin.
		assertEquals(List.of("1", "7", "true", "get", "https", "example.com", "", "bob"), requests.getFirst());
	}

	@Test
	void refusalMakesGitQuit() throws Exception {
		startInstance();
		// Id 8 is not registered, so the application refuses. The helper prints quit=1, which in
		// Git's credential protocol tells Git to stop asking.
		final AskPassTest.Result result = helper("protocol=https\nhost=example.com\n", "--credential=8", "get");
		assertEquals("quit=1\n", result.output());
		// Here the third argument is "false", while the answered request above recorded "true".
		assertEquals("false", requests.getFirst().get(2));
	}

	@Test
	void reportsWhenTheApplicationCannotBeStarted() throws Exception {
		// no instance running and none installed to start
		final AskPassTest.Result result = helper("protocol=https\nhost=example.com\n", "--credential=7", "get");
		assertTrue(result.output().startsWith("fatal: NorteRex's 'credential.helper' failed."), result.output());
	}

	@Test
	void rejectsAnInvalidCredentialId() throws Exception {
		startInstance();
		// A non-numeric id makes the helper exit with an error before any request reaches the
		// server.
		final AskPassTest.Result result = helper("protocol=https\nhost=example.com\n", "--credential=abc", "get");
		assertNotEquals(0, result.code());
		assertTrue(requests.isEmpty());
	}

	private AskPassTest.Result helper(String input, String... args) throws Exception {
		// The -D properties point the helper's settings and install directories into the temporary
		// directory, away from any real installation.
		final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dnorterex.settings.dir=" + temp.resolve("settings"), "-Dnorterex.install.dir=" + temp.resolve("install"),
				"-cp", AskPassTest.classPath(), SgCredentialsHelperMain.class.getName()));
		command.addAll(List.of(args));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing stdin after the input marks its end, which the helper needs before it can
		// answer.
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		return AskPassTest.finish(process);
	}
}
