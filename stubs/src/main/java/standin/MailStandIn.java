package standin;

import java.util.ArrayList;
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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the remote mail service: records each sent mail's recipients with a delivery
 * state, UNOPEN for an address of the directory and SEND_FAIL for any other, and counts them.
 */
@RestController
@RequestMapping("/mail/api/mails")
public class MailStandIn {

    private static final Map<String, String> COUNTS = Map.of("UNOPEN", "unopenCount", "SEND_FAIL", "sendFailCount");

    private final DirectoryStandIn directory;
    private final Map<String, String> senders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> recipients = new LinkedHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    public MailStandIn(DirectoryStandIn directory) {
        this.directory = directory;
    }

    @PostMapping("/send")
    public synchronized Map<String, String> send(@RequestParam String userId, @RequestPart("mail") Map<String, Object> mail) {
        List<Map<String, Object>> delivered = new ArrayList<>();
        for (Object sent : (List<?>) mail.get("recipients")) {
            Map<String, Object> recipient = new LinkedHashMap<>((Map<String, Object>) sent);
            String address = String.valueOf(recipient.get("emailAddress"));
            recipient.put("status", directory.employee("emailAddress", address).isPresent() ? "UNOPEN" : "SEND_FAIL");
            delivered.add(recipient);
        }
        String mailId = "M" + sequence.incrementAndGet();
        senders.put(mailId, userId);
        recipients.put(mailId, delivered);
        return Map.of("mailId", mailId);
    }

    @PostMapping("/deliverystatus/count")
    public synchronized List<Map<String, Object>> count(@RequestParam String userId, @RequestBody List<String> mailIds) {
        List<Map<String, Object>> counts = new ArrayList<>();
        for (String mailId : mailIds) {
            if (!userId.equals(senders.get(mailId))) {
                continue;
            }
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("mailID", mailId);
            count.put("totalStatusCount", recipients.get(mailId).size());
            for (Map<String, Object> recipient : recipients.get(mailId)) {
                count.merge(COUNTS.get(recipient.get("status")), 1, (a, b) -> (Integer) a + (Integer) b);
            }
            counts.add(count);
        }
        return counts;
    }

    @GetMapping("/{mailId}/deliverystatus")
    public synchronized List<Map<String, Object>> deliveryStatus(@PathVariable String mailId, @RequestParam String userId) {
        if (!userId.equals(senders.get(mailId))) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no mail " + mailId + " of " + userId);
        }
        return recipients.get(mailId);
    }
}
