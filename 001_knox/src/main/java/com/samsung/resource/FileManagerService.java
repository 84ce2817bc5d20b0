/*
 * Saves each uploaded multipart file in a new random-UUID folder below a configurable root and
 * later returns it as a Resource by that id. store must run before getResource can find an id, and
 * getResource reads one file from the folder.
 */
package com.samsung.resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Keeps uploaded files on disk. Each file lies under its own name in a folder of its own, whose
 * name is the file id.
 */
@Service
public class FileManagerService {

	private final Path storePath;

	/**
	 * Without resource.store-path, the root is a knox-files folder in the JVM temp directory.
	 */
	public FileManagerService(@Value("${resource.store-path:${java.io.tmpdir}/knox-files}") String storePath) {
		this.storePath = Paths.get(storePath);
	}

	public String store(MultipartFile file) throws IOException {
		String fileId = UUID.randomUUID().toString();
		Path folder = Files.createDirectories(storePath.resolve(fileId));
		// StringUtils.getFilename keeps only the part after the last slash, so a client name such
		// as a/b/plan.txt is saved as plan.txt.
		file.transferTo(folder.resolve(StringUtils.getFilename(file.getOriginalFilename())));
		return fileId;
	}

	public Resource getResource(String fileId) throws IOException {
		try (Stream<Path> files = Files.list(storePath.resolve(fileId))) {
			// An unknown id makes Files.list throw an IOException, and an empty folder makes
			// orElseThrow throw NoSuchElementException. The try block closes the directory stream.
			return new FileSystemResource(files.findFirst().orElseThrow());
		}
	}
}
