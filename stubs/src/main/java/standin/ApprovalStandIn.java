package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the remote approval service: keeps each submitted approval by its link id
 * (apInfId) and answers every read from those records, wrapped in {"data": …}.
 */
@RestController
@RequestMapping("/approval/api/approvals")
public class ApprovalStandIn {

    private static final DateTimeFormatter SUBMIT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final int PAGE_SIZE = 10;

    private final Map<String, Map<String, Object>> approvals = new LinkedHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    @PostMapping("/submit")
    public Map<String, Object> submit(@RequestPart("approval") Map<String, Object> approval,
                                      @RequestPart(name = "attachments", required = false) List<MultipartFile> attachments) {
        return data(store(approval, attachments));
    }

    @PostMapping("/secu-submit")
    public Map<String, Object> secuSubmit(@RequestPart("approval") Map<String, Object> approval,
                                          @RequestPart(name = "attachments", required = false) List<MultipartFile> attachments) {
        approval.put("docSecuType", "CONFIDENTIAL");
        return data(store(approval, attachments));
    }

    @PostMapping("/{apInfId}/cancel")
    public synchronized Map<String, Object> cancel(@PathVariable String apInfId, @RequestParam String opinion) {
        Map<String, Object> approval = approval(apInfId);
        approval.put("status", "CANCELLED");
        approval.put("opinion", opinion);
        return data(approval);
    }

    @PostMapping("/{apInfId}/autoprogress")
    public synchronized Map<String, Object> autoProgress(@PathVariable String apInfId, @RequestParam String timeZone) {
        Map<String, Object> approval = approval(apInfId);
        approval.put("status", "COMPLETED");
        approval.put("timeZone", timeZone);
        return data(approval);
    }

    @PostMapping("/status")
    public synchronized Map<String, Object> status(@RequestBody List<Map<String, String>> ids) {
        List<Map<String, Object>> statuses = new ArrayList<>();
        for (Map<String, String> id : ids) {
            Map<String, Object> approval = approvals.get(id.get("apinfid"));
            if (approval != null) {
                statuses.add(Map.of("apInfId", approval.get("apInfId"), "status", approval.get("status")));
            }
        }
        return data(statuses);
    }

    @GetMapping("/{apInfId}/detail")
    public synchronized Map<String, Object> detail(@PathVariable String apInfId) {
        return data(approval(apInfId));
    }

    @GetMapping("/{apInfId}/content")
    public synchronized Map<String, Object> content(@PathVariable String apInfId) {
        Map<String, Object> approval = approval(apInfId);
        Map<String, Object> content = new LinkedHashMap<>();
        for (String key : List.of("apInfId", "contents", "contentsType")) {
            content.put(key, approval.get(key));
        }
        return data(content);
    }

    @GetMapping("/apinfids")
    public synchronized Map<String, Object> apInfIds(@RequestParam String apId) {
        return data(approvals.values().stream().filter(approval -> apId.equals(approval.get("apId"))).findFirst()
                .map(approval -> Map.of("apId", apId, "apInfId", approval.get("apInfId")))
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "no approval " + apId)));
    }

    @GetMapping("/submission")
    public synchronized Map<String, Object> submission(@RequestParam String epId) {
        return data(approvals.values().stream().filter(approval -> approval.get("aplns") instanceof List<?> aplns
                && aplns.stream().anyMatch(step -> step instanceof Map<?, ?> s && epId.equals(s.get("epId")))).toList());
    }

    /**
     * Approvals submitted in the duration days up to endDate (yyyyMMdd), PAGE_SIZE a page.
     */
    @GetMapping("/apinfidinfos")
    public synchronized Map<String, Object> apInfIdInfos(@RequestParam(required = false) String endDate,
                                                         @RequestParam(required = false) Integer page,
                                                         @RequestParam(required = false) Integer duration) {
        String last = endDate == null ? "99999999" : endDate;
        String first = duration == null ? "00000000" : LocalDate.parse(last, DAY).minusDays(duration - 1L).format(DAY);
        List<Map<String, Object>> found = approvals.values().stream().filter(approval -> {
            String day = approval.get("sbmDt").toString().substring(0, 8);
            return day.compareTo(first) >= 0 && day.compareTo(last) <= 0;
        }).toList();
        int totalPage = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int currentPage = page == null ? 1 : page;
        List<Map<String, Object>> shown = page == null ? found
                : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
        return data(shown.stream().map(approval -> {
            Map<String, Object> info = new LinkedHashMap<>(approval);
            info.put("totalcount", found.size());
            info.put("totalpage", totalPage);
            info.put("currentpage", currentPage);
            return info;
        }).toList());
    }

    private synchronized Map<String, Object> store(Map<String, Object> approval, List<MultipartFile> attachments) {
        int number = sequence.incrementAndGet();
        if (Objects.toString(approval.get("apInfId"), "").isEmpty()) {
            approval.put("apInfId", "INF" + number);
        }
        approval.put("apId", "AP" + number);
        approval.put("status", "SUBMITTED");
        approval.put("sbmDt", LocalDateTime.now().format(SUBMIT_TIME));
        List<Map<String, String>> files = new ArrayList<>();
        for (MultipartFile attachment : attachments == null ? List.<MultipartFile>of() : attachments) {
            files.add(Map.of("attachfileName", attachment.getOriginalFilename(), "attachfileSize", String.valueOf(attachment.getSize()),
                    "seq", String.valueOf(files.size() + 1)));
        }
        approval.put("attachements", files);
        approvals.put(approval.get("apInfId").toString(), approval);
        return approval;
    }

    private synchronized Map<String, Object> approval(String apInfId) {
        Map<String, Object> approval = approvals.get(apInfId);
        if (approval == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no approval " + apInfId);
        }
        return approval;
    }

    private static Map<String, Object> data(Object data) {
        return Map.of("data", data);
    }
}
