/*
 * Serves calls from Proxy objects on one node. listen binds the URL's host and port and gives each
 * connection its own thread; that thread reads one Request, runs the method named in Proxy.METHODS
 * on the node by reflection, and writes back one Response. Agent calls wait until acceptEntries
 * has been called, while all other calls run at once.
 */
package fensaRix.proxy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

import agents.Evento;

/**
 * Receives over TCP the calls that Proxy objects make on a node, and carries them out on it.
 */
public final class Endpoint {

	private static Logger logger = Logger.getLogger(Endpoint.class);

	private final Node node;

	private final URL url;

	/**
	 * Guarded by this object's monitor, and false until acceptEntries, so agents that arrive early
	 * block.
	 */
	private boolean entriesAccepted = false;

	private Endpoint(Node node, URL url) {
		this.node = node;
		this.url = url;
	}

	public static Endpoint createEndpoint(Node node, URL url) {
		return new Endpoint(node, url);
	}

	/**
	 * Opens the server socket and serves every incoming call in its own thread.
	 * 
	 * @throws IllegalStateException if the host and port cannot be bound.
	 */
	public void listen() {
		final ServerSocket server;
		try {
			server = new ServerSocket(url.getPort(), 50, InetAddress.getByName(url.getHost()));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot listen on " + url + ": " + e.getMessage(), e);
		}
		Thread listener = new Thread("Endpoint " + url) {
			@Override
			public void run() {
				// A failed accept is logged and the loop goes on; the daemon flag set below keeps
				// this thread from holding the JVM open.
				while (true) {
					try {
						final Socket socket = server.accept();
						new Thread() {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						logger.error(e);
					}
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	/**
	 * From now on agents reach the node; those that arrived earlier have been waiting for it.
	 */
	public synchronized void acceptEntries() {
		entriesAccepted = true;
		notifyAll();
	}

	private synchronized void awaitEntries() throws InterruptedException {
		// Looping rather than waiting once covers spurious wakeups.
		while (!entriesAccepted)
			wait();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			ObjectInputStream in = new Proxy.Input(s.getInputStream(), node);
			Request request = (Request) in.readObject();
			Response response = new Response();
			try {
				response.result = carryOut(request);
			} catch (InvocationTargetException e) {
				response.failure = e.getCause();
			}
			ObjectOutputStream out = new Proxy.Output(s.getOutputStream());
			out.writeObject(response);
			out.flush();
		} catch (Exception e) {
			logger.error("Call on " + url + " failed", e);
		}
	}

	private Object carryOut(Request request) throws Exception {
		String name = Proxy.METHODS.get(request.getRequestType());
		Serializable[] parameters = request.getParameters();
		if (name.equals("agentActivity")) {
			awaitEntries();
			node.agentActivity((Evento) parameters[0]);
			return null;
		}
		// Methods are matched by name and parameter count, which tells the two aggiungiRisultati
		// apart, with four and three parameters.
		for (Method method : node.getClass().getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == parameters.length) {
				Object result = method.invoke(node, (Object[]) parameters);
				// A void call returns its parameters, so the caller sees them as the call left
				// them, such as the RangeQuery in element 0.
				return method.getReturnType() == void.class ? parameters : result;
			}
		throw new NoSuchMethodException(name);
	}
}
