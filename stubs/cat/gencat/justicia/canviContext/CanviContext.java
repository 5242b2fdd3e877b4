package cat.gencat.justicia.canviContext;

import cat.gencat.justicia.common.dto.ContextDTO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the change-context service: serializes the return parameters into the DTO, keeps
 * the DTO in the HTTP session under "ccDTO" and redirects to the target URL with the target
 * parameters and the return URL (as "urlRetorn").
 */
public class CanviContext {

	public static final String DTO_KEY = "ccDTO";

	public void completarCanviContext(ContextDTO dto, HttpServletRequest request, HttpServletResponse response)
			throws SignatureException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(dto.getParamsRetorn());
		}
		dto.setParamsRetornSerialitzat(Base64.getEncoder().encodeToString(bytes.toByteArray()));
		request.getSession().setAttribute(DTO_KEY, dto);
		StringBuilder url = new StringBuilder(dto.getUrlDesti()).append(dto.getUrlDesti().contains("?") ? '&' : '?');
		if (dto.getParamsDesti() != null) {
			for (Map.Entry<String, String> param : dto.getParamsDesti().entrySet()) {
				url.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
			}
		}
		url.append("urlRetorn=").append(URLEncoder.encode(dto.getUrlRetorn(), "UTF-8"));
		response.sendRedirect(url.toString());
	}
}
