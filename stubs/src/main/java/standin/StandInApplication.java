/*
 * Boots Spring; one MVC interceptor passes a request on only when its Authorization header exactly
 * equals "Bearer " plus remote.token, otherwise answering 401.
 */
package standin;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Stand-in for the remote approval, contacts, mail, messenger and employee-directory services.
 * It keeps what it is sent in memory and refuses any request without the configured Bearer token.
 */
@SpringBootApplication
public class StandInApplication implements WebMvcConfigurer {

    @Value("${remote.token}")
    private String token;

    public static void main(String[] args) {
        SpringApplication.run(StandInApplication.class, args);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
                if (("Bearer " + token).equals(request.getHeader("Authorization"))) {
                    return true;
                }
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return false;
            }
        });
    }
}
