package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the remote employee directory: filters the seed file's employees, organizations
 * and titles by the criteria of the query string.
 */
@RestController
@RequestMapping("/employee/api")
public class DirectoryStandIn {

    /** Criteria that name another field than their own. */
    private static final Map<String, String> FIELDS = Map.of("epIds", "epId", "userIds", "userId", "emailAddresses", "emailAddress", "name", "fullName");
    /** Criteria that hold a comma list of values. */
    private static final Set<String> LISTS = Set.of("epIds", "userIds", "emailAddresses");

    private final Map<String, List<Map<String, Object>>> seed;

    public DirectoryStandIn(ObjectMapper objectMapper, @Value("${remote.seed}") Resource seedFile) throws IOException {
        try (InputStream in = seedFile.getInputStream()) {
            seed = objectMapper.readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>() {});
        }
    }

    @PostMapping("/employees")
    public Map<String, Object> employees(@RequestParam Map<String, String> criteria, @RequestBody Map<String, Object> request) {
        List<?> attributes = (List<?>) request.get("attributes");
        return Map.of("employees", find("employees", criteria).stream().map(employee -> {
            Map<String, Object> asked = new LinkedHashMap<>(employee);
            if (attributes != null) {
                asked.keySet().retainAll(attributes);
            }
            return asked;
        }).toList());
    }

    @GetMapping("/organizations")
    public Map<String, Object> organizations(@RequestParam Map<String, String> criteria) {
        return Map.of("organizations", find("organizations", criteria));
    }

    @GetMapping("/titles")
    public Map<String, Object> titles(@RequestParam Map<String, String> criteria) {
        return Map.of("titles", find("titles", criteria));
    }

    Optional<Map<String, Object>> employee(String field, String value) {
        return find("employees", Map.of(field, value)).stream().findFirst();
    }

    private List<Map<String, Object>> find(String kind, Map<String, String> criteria) {
        return seed.get(kind).stream().filter(entry -> criteria.entrySet().stream()
                .filter(criterion -> !criterion.getKey().equals("page"))
                .allMatch(criterion -> matches(entry, criterion.getKey(), criterion.getValue()))).toList();
    }

    private static boolean matches(Map<String, Object> entry, String criterion, String wanted) {
        Object value = entry.get(FIELDS.getOrDefault(criterion, criterion));
        if (value == null) {
            return false;
        }
        if (criterion.equals("name")) {
            return value.toString().contains(wanted);
        }
        if (LISTS.contains(criterion)) {
            return Arrays.asList(wanted.split(",")).contains(value.toString());
        }
        return value.toString().equals(wanted);
    }
}
