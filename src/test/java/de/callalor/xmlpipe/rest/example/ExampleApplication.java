package de.callalor.xmlpipe.rest.example;

import de.pontonconsulting.xmlpipe.security.acegi.CallalorUser;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Example application: plays the part of the library's caller. Start it with mvn spring-boot:test-run.
 */
@SpringBootApplication(scanBasePackages = {"de.callalor.xmlpipe.rest", "de.pontonconsulting.xmlpipe.security.acegi"})
@EnableMethodSecurity
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	/**
	 * HTTP Basic; every URL reaches the controllers, whose @PreAuthorize decides. Without
	 * anonymous access a call without login fails there with an AuthenticationException.
	 */
	@Bean
	SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
		return http.httpBasic(Customizer.withDefaults())
				.csrf(AbstractHttpConfigurer::disable)
				.anonymous(AbstractHttpConfigurer::disable)
				.authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
				.build();
	}

	@Bean
	CallalorUser admin() {
		return new CallalorUser("admin", "{noop}admin-secret", AuthorityUtils.createAuthorityList("ROLE_ADMIN"), true);
	}

	@Bean
	CallalorUser user() {
		return new CallalorUser("user", "{noop}user-secret", AuthorityUtils.createAuthorityList("ROLE_USER"), false);
	}

}
