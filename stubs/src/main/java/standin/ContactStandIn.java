package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the remote contacts service: keeps each user's contact groups and cards apart.
 * Groups are keyed by groupId, cards by contactId.
 */
@RestController
@RequestMapping("/pims/api/{kind:groups|cards}")
public class ContactStandIn {

    private final Map<String, Map<String, Map<String, Object>>> books = new LinkedHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    @GetMapping
    public synchronized List<Map<String, Object>> list(@PathVariable String kind, @RequestParam String userId,
                                                       @RequestParam(required = false) String pubType) {
        return book(kind, userId).values().stream().filter(entry -> pubType == null || pubType.equals(entry.get("pubType"))).toList();
    }

    @GetMapping("/{id}")
    public synchronized Map<String, Object> get(@PathVariable String kind, @PathVariable String id, @RequestParam String userId) {
        return entry(kind, id, userId);
    }

    @PostMapping("/create")
    public synchronized Map<String, Object> create(@PathVariable String kind, @RequestParam String userId, @RequestBody Map<String, Object> entry) {
        String id = (kind.equals("groups") ? "G" : "C") + sequence.incrementAndGet();
        entry.put(idKey(kind), id);
        book(kind, userId).put(id, entry);
        return entry;
    }

    /** Fields sent as null keep their stored value. */
    @PostMapping("/{id}/update")
    public synchronized Map<String, Object> update(@PathVariable String kind, @PathVariable String id, @RequestParam String userId,
                                                   @RequestBody Map<String, Object> changes) {
        Map<String, Object> entry = entry(kind, id, userId);
        changes.forEach((key, value) -> {
            if (value != null && !key.equals(idKey(kind))) {
                entry.put(key, value);
            }
        });
        return entry;
    }

    @PostMapping("/{id}/delete")
    public synchronized String delete(@PathVariable String kind, @PathVariable String id, @RequestParam String userId) {
        entry(kind, id, userId);
        book(kind, userId).remove(id);
        return "deleted " + id;
    }

    private Map<String, Map<String, Object>> book(String kind, String userId) {
        return books.computeIfAbsent(userId + "/" + kind, key -> new LinkedHashMap<>());
    }

    private Map<String, Object> entry(String kind, String id, String userId) {
        Map<String, Object> entry = book(kind, userId).get(id);
        if (entry == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no " + kind + " " + id);
        }
        return entry;
    }

    private static String idKey(String kind) {
        return kind.equals("groups") ? "groupId" : "contactId";
    }
}
