/*
 * Boots the Spring application with an extra classpath properties file and publishes one WebClient
 * and one RestTemplate as beans, each built from the builder Spring Boot configures, so services
 * can inject them.
 */
package com.samsung;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.function.client.WebClient;

@SpringBootApplication
@PropertySource("classpath:knox.properties")
public class KnoxApplication {

	public static void main(String[] args) {
		SpringApplication.run(KnoxApplication.class, args);
	}

	@Bean
	public WebClient webClient(WebClient.Builder builder) {
		// Building from the injected builder keeps the codecs and customizers that Spring Boot has
		// set up.
		return builder.build();
	}

	@Bean
	public RestTemplate restTemplate(RestTemplateBuilder builder) {
		return builder.build();
	}
}
