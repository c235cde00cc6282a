package net.meltavio.aroundcitywizard.network;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import net.meltavio.aroundcitywizard.core.SslHelper;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both builders are static and shared by every service this class creates. Each call adds its
 * interceptor to a copy of the client builder, so it stays on that service alone.
 */
public class ApiClient {
	private static OkHttpClient.Builder clientBuilder;

	private static Retrofit.Builder retrofitBuilder;

	static {
		clientBuilder = new OkHttpClient.Builder();
		retrofitBuilder = new Retrofit.Builder()
				.baseUrl("https://www.acme.example/wp-json/")
				.addConverterFactory(GsonConverterFactory.create());
	}

	public static <S> S createService(Class<S> serviceClass) {
		// No token and no call adapter, so only call types Retrofit supports on its own work here.
		return createServiceWithToken(serviceClass, null, false);
	}

	public static <S> S createServiceWithToken(Class<S> serviceClass, final String token, boolean isRxJava) {
		// The copy shares the connection pool; the token stays off clients built afterwards.
		OkHttpClient.Builder builder = clientBuilder.build().newBuilder();
		if (token != null) {
			builder.interceptors().add(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request original = chain.request();
					Request request = original.newBuilder()
							.header("token", token)
							.method(original.method(), original.body())
							.build();
					return chain.proceed(request);
				}
			});
		}
		
		if (isRxJava) {
			// The adapter factory is added to the shared Retrofit builder and stays there for
			// later builds.
			retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
		}
		
		// This client gets 10 s connect and write timeouts and a 15 s read timeout.
		OkHttpClient okHttpClient = builder
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS)
				.sslSocketFactory(SslSupport.createSslSocketFactory())
				.hostnameVerifier(SslHelper.getHostnameVerifier())
				.build();
		
		Retrofit retrofit = retrofitBuilder.client(okHttpClient).build();
		return retrofit.create(serviceClass);
	}

	public static <S> S createServiceWithHeaders(
			Class<S> serviceClass, final Map<String, String> headers, boolean isRxJava) {
		
		// A null or empty map adds no interceptor; the headers stay off clients built afterwards.
		OkHttpClient.Builder builder = clientBuilder.build().newBuilder();
		if (headers != null && !headers.isEmpty()) {
			builder.interceptors().add(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request original = chain.request();
					Request.Builder requestBuilder = original.newBuilder()
							.method(original.method(), original.body());
					for (String key : headers.keySet()) {
						// The captured map is read on every request, so the caller's later changes
						// to it show up in later requests. Same-named headers are replaced.
						requestBuilder.header(key, headers.get(key));
					}
					Request request = requestBuilder.build();
					return chain.proceed(request);
				}
			});
		}
		
		if (isRxJava) {
			retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
		}
		
		// 30 s for all three timeouts.
		OkHttpClient okHttpClient = builder
				.connectTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.sslSocketFactory(SslSupport.createSslSocketFactory())
				.hostnameVerifier(SslHelper.getHostnameVerifier())
				.build();
		
		Retrofit retrofit = retrofitBuilder.client(okHttpClient).build();
		return retrofit.create(serviceClass);
	}

	public static class SslSupport {

		public static SSLSocketFactory createSslSocketFactory() {
			try {
				SSLContext context = SSLContext.getInstance("SSL");
				TrustManager[] trustManagers = createTrustManagers();
				context.init(null, trustManagers, new SecureRandom());
				return context.getSocketFactory();
			} catch (Exception e) {
				// Any setup failure becomes an unchecked exception, so creating a service throws
				// instead of returning.
				throw new RuntimeException(e);
			}
		}

		// Platform default trust managers, so server certificates are verified
		private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		}
	}
}
