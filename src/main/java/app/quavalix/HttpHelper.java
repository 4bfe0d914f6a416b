package app.quavalix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpHelper {
    /**
     * Reads the string from the {@link InputStream}.
     * 
     * @throws IOException
     * @throws InterruptedIOException if the current {@link Thread} was interrupted.
     */
    public static String readResponse(InputStream is) throws IOException, InterruptedIOException {
        return readString(is, strings[1]);
    }

    /**
     * Reads the string from the {@link InputStream}, using the specified encoding {@code charset}.
     * 
     * @throws IOException
     * @throws InterruptedIOException if the current {@link Thread} was interrupted.
     */
    public static String readString(InputStream is, String charset) throws IOException, InterruptedIOException {
        checkInterrupted();
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, charset));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    checkInterrupted();
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Performs a HTTP POST to the given {@link URL} using the content type {@code contentType} and
     * data {@code content}. Returns the content of the response.
     * 
     * @throws IOException
     * @throws InterruptedIOException if the current {@link Thread} was interrupted.
     */
    public static InputStream send(URL url, String contentType, byte[] content)
            throws IOException, InterruptedIOException {
        checkInterrupted();
        BasicHttpParams connectionParams = new BasicHttpParams();
        int timeoutInSeconds = 30;
        HttpConnectionParams.setConnectionTimeout(connectionParams, timeoutInSeconds * 1000);
        HttpConnectionParams.setSoTimeout(connectionParams, timeoutInSeconds * 1000);
        HttpClient client = new DefaultHttpClient(connectionParams);
        HttpPost httppost = new HttpPost(url.toExternalForm());
        httppost.setHeader(strings[0], contentType);
        httppost.setEntity(new ByteArrayEntity(content));
        checkInterrupted();
        final HttpResponse response = client.execute(httppost);
        try {
            checkInterrupted();
            return response.getEntity().getContent();
        } catch (IOException e) {
            client.getConnectionManager().shutdown();
            throw e;
        }
    }

    /**
     * Checks if the {@link Thread} was interrupted.
     * 
     * @throws InterruptedIOException if the {@link Thread} was interrupted.
     */
    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException(strings[2]);
        }
    }

    /** No instantiation of this helper class. */
    private HttpHelper() {
    }

	private static final String[] strings;

	static {
		// Decodes the XOR-encoded string constants one after another:
		String[] decoded = new String[3];
		String encoded = "";

		int state = -1;
		int index = 0;

		decoding: while (true) {
			char[] chars = encoded.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 125
								: ((i % 5) == 1 ? 84
										: ((i % 5) == 2 ? 96
												: ((i % 5) == 3 ? 101
														: 96)))));
			}

			String str = new String(chars).intern();

			switch (state) {
			case -1:
				decoded[index] = str;
				state = 0;
				index = 1;
				encoded = "";
				break;

			case 0:
				decoded[index] = str;
				state = 1;
				index = 2;
				encoded = "";
				break;

			case 1:
				decoded[index] = str;
				strings = decoded;
				break decoding;
			}

		}
	}

}
