#!/usr/bin/env python3
"""Stand-in for the LLM services that NorteRex's AI features ask (OpenAI, GitHub Models, Mistral, Anthropic,
Ollama and custom OpenAI-compatible servers), for trying and testing without those services.

    python3 stubs/llm/llm_server.py [--port 8766] [--api-key KEY ...] [--ollama-model NAME ...]

Listens on 127.0.0.1 and answers, below any base path (e.g. http://127.0.0.1:8766/v1):
  POST .../chat/completions  OpenAI chat completions (also GitHub Models, Mistral and custom servers)
  POST .../responses         OpenAI responses API
  POST .../messages          Anthropic messages
  POST .../api/chat          Ollama chat
each streamed ("stream": true: server-sent events, Ollama JSON lines) or not, in the service's own format.
The answer is made from the prompt: a commit message naming the files of the diff in it, an explanation
listing the files with their line counts, a reword of a given commit message, the word a connection test
asks for, or else a reply that quotes the question.
Keys: Bearer token (OpenAI style) or x-api-key (Anthropic); with --api-key only those keys pass, without it any
non-empty key; a wrong or missing key gets the service's 401 answer. Mistral's error form is used for models
whose name contains 'stral'. Ollama takes no key; with --ollama-model only those models are known (404 otherwise).
"""
import argparse
import json
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class State:
    def __init__(self, keys, ollama_models):
        self.keys = set(keys)
        self.ollama_models = set(ollama_models)
        self.lock = threading.Lock()
        self.count = 0

    def next_id(self):
        with self.lock:
            self.count += 1
            return self.count

    def key_ok(self, key):
        return bool(key) and (not self.keys or key in self.keys)


# --- answers made from the prompt -------------------------------------------------------------------------------

def parse_diff(text):
    files = []
    current = None
    for line in text.splitlines():
        if line.startswith('diff --git '):
            m = re.match(r'diff --git "?a/(.*?)"? "?b/(.*?)"?$', line)
            current = {'path': m.group(2) if m else line[11:], 'old': m.group(1) if m else None,
                       'status': 'modified', 'plus': 0, 'minus': 0}
            files.append(current)
        elif current is None:
            continue
        elif line.startswith('new file mode'):
            current['status'] = 'added'
        elif line.startswith('deleted file mode'):
            current['status'] = 'deleted'
        elif line.startswith('rename to '):
            current['status'] = 'renamed'
            current['path'] = line[len('rename to '):]
        elif line.startswith('Binary files '):
            current['status'] = 'binary' if current['status'] == 'modified' else current['status']
        elif line.startswith('@@') or line.startswith('+++ ') and not current.get('hunk'):
            current['hunk'] = True
        elif not current.get('hunk'):
            continue
        elif line.startswith('+'):
            current['plus'] += 1
        elif line.startswith('-'):
            current['minus'] += 1
    return files


def base_name(path):
    return path.rstrip('/').rsplit('/', 1)[-1]


def summary_line(files):
    statuses = {f['status'] for f in files}
    verb = {'added': 'Add', 'deleted': 'Remove', 'renamed': 'Rename'}.get(statuses.pop(), 'Update') \
        if len(statuses) == 1 else 'Update'
    names = [base_name(f['path']) for f in files]
    listed = names[0] if len(names) == 1 else ', '.join(names[:-1]) + ' and ' + names[-1]
    line = verb + ' ' + listed
    if len(line) > 72:
        dirs = {f['path'].rsplit('/', 1)[0] if '/' in f['path'] else '' for f in files}
        line = verb + ' ' + str(len(files)) + ' files' + (' in ' + dirs.pop() if len(dirs) == 1 and '' not in dirs else '')
    return line[:72]


def file_line(f):
    what = f['status'] + (' from ' + f['old'] if f['status'] == 'renamed' else '')
    return '`%s` (%s): +%d/-%d lines' % (f['path'], what, f['plus'], f['minus'])


def given_message(prompt):
    starts = list(re.finditer(r'commit message:?[ \t]*\n', prompt, re.I))
    if not starts:
        return None
    text = re.split(r'\n\s*\n\s*diff:', prompt[starts[-1].end():], flags=re.I)[0].strip()
    return text if text and '{{commitMessage}}' not in text and not text.startswith('diff --git') else None


PAST = {'added': 'Add', 'fixed': 'Fix', 'updated': 'Update', 'removed': 'Remove', 'changed': 'Change',
        'renamed': 'Rename', 'moved': 'Move', 'deleted': 'Delete', 'improved': 'Improve', 'refactored': 'Refactor'}


def reword(message, files):
    lines = message.splitlines()
    words = lines[0].strip().rstrip('.').split()
    if words:
        words[0] = PAST.get(words[0].lower(), words[0][:1].upper() + words[0][1:])
    out = ' '.join(words)[:72]
    body = [l.rstrip() for l in lines[1:] if l.strip()]
    if files:
        body.append('Files: ' + ', '.join(f['path'] for f in files))
    return out + ('\n\n' + '\n'.join(body) if body else '')


def answer_for(prompt):
    m = re.search(r'reply\s+only\s+with\s+["\']?([\w-]+)', prompt, re.I)
    if m:
        return m.group(1)
    diff_at = prompt.find('diff --git ')
    files = parse_diff(prompt[diff_at:]) if diff_at >= 0 else []
    instruction = prompt[:diff_at] if diff_at >= 0 else prompt
    lower = instruction.lower()
    message = given_message(instruction)
    if message and re.search(r'\b(reword|rephrase|rewrite|improve)', lower):
        return reword(message, files)
    if files and 'explain' in lower:
        plus, minus = sum(f['plus'] for f in files), sum(f['minus'] for f in files)
        dirs = sorted({f['path'].rsplit('/', 1)[0] if '/' in f['path'] else '.' for f in files})
        largest = max(files, key=lambda f: f['plus'] + f['minus'])
        out = ['### Overview',
               '- The commit touches %d file%s (+%d/-%d lines) in %s.' % (len(files), '' if len(files) == 1 else 's',
                                                                       plus, minus, ', '.join(dirs))]
        if message:
            out.append('- Its message reads: "%s".' % message.splitlines()[0])
        out += ['', '### What changed'] + ['- ' + file_line(f) for f in files]
        out += ['', '### Impact', '_The following points are inferred from the diff and may be incomplete._']
        for f in files:
            kind = 'docs' if f['path'].endswith(('.md', '.txt', '.adoc')) else \
                'test' if 'test' in f['path'].lower() else 'feature' if f['status'] == 'added' else 'refactor'
            out.append('- `%s`: %s (inferred)' % (f['path'], kind))
        out += ['', '### Risks & follow-ups',
                '_This section is brainstorming based on the diff and may include uncertainties._',
                '- Most churn is in `%s` (%d changed lines); review it first (inferred)'
                % (largest['path'], largest['plus'] + largest['minus'])]
        return '\n'.join(out)
    if files or diff_at >= 0 or 'commit message' in lower:
        if not files:
            return 'Update nothing: the diff names no files'
        subject = summary_line(files)
        if 'subject line only' in lower:
            return subject
        return subject + '\n\n' + '\n'.join('- ' + file_line(f).replace('`', '') for f in files)
    question = next((l.strip() for l in prompt.splitlines() if l.strip()), '')
    return 'You asked: "%s" (%d words, %d lines). This answer comes from a stand-in server that only echoes.' \
        % (question[:200], len(prompt.split()), len(prompt.splitlines()))


def pieces(text):
    return re.findall(r'\S+\s*|\s+', text) or ['']


def prompt_of(body, key):
    parts = []
    for message in body.get(key) or []:
        content = message.get('content') if isinstance(message, dict) else message
        if isinstance(content, list):
            content = ''.join(c.get('text', '') for c in content if isinstance(c, dict))
        if isinstance(content, str) and (not isinstance(message, dict) or message.get('role', 'user') == 'user'):
            parts.append(content)
    if isinstance(body.get(key), str):
        parts.append(body[key])
    return '\n\n'.join(parts)


# --- HTTP --------------------------------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'llm-stub/1'

    def handle(self):
        try:
            super().handle()
        except (BrokenPipeError, ConnectionResetError):
            pass

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.address_string(), fmt % args))

    def send_json(self, status, obj):
        data = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def start_stream(self, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Cache-Control', 'no-cache')
        self.send_header('Transfer-Encoding', 'chunked')
        self.end_headers()

    def chunk(self, text):
        data = text.encode()
        self.wfile.write(b'%x\r\n%s\r\n' % (len(data), data))
        self.wfile.flush()

    def event(self, obj, name=None):
        self.chunk(('event: %s\n' % name if name else '') + 'data: ' + json.dumps(obj) + '\n\n')

    def end_stream(self):
        self.wfile.write(b'0\r\n\r\n')
        self.wfile.flush()

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length)
        path = self.path.split('?', 1)[0].rstrip('/')
        body, error = None, None
        try:
            body = json.loads(raw or b'{}')
            error = None if isinstance(body, dict) else 'a JSON object is expected'
        except ValueError as e:
            error = str(e)
        if error is not None:
            body = None
        sys.stderr.write('%s model=%s stream=%s\n' % (path, (body or {}).get('model'), (body or {}).get('stream')))
        if path.endswith('/api/chat'):
            return self.ollama(body) if body is not None else self.send_json(400, {'error': 'invalid JSON: ' + error})
        if path.endswith('/messages'):
            return self.anthropic(body, error)
        if path.endswith('/chat/completions') or path.endswith('/responses'):
            return self.openai(body, path.endswith('/responses'), error)
        self.send_json(404, {'error': {'message': 'Invalid URL (POST %s)' % self.path, 'type': 'invalid_request_error',
                                       'param': None, 'code': None}})

    # OpenAI chat completions and responses API; GitHub Models and Mistral share the completions format
    def openai(self, body, responses, bad_json):
        model = (body or {}).get('model')
        mistral = isinstance(model, str) and 'stral' in model

        def fail(status, message, type_, code=None):
            if mistral:
                return self.send_json(status, {'object': 'error', 'message': message, 'type': type_, 'param': None,
                                               'code': code})
            return self.send_json(status, {'error': {'message': message, 'type': type_, 'param': None, 'code': code}})

        auth = self.headers.get('Authorization') or ''
        key = auth[7:].strip() if auth.startswith('Bearer ') else ''
        if not key:
            return fail(401, "You didn't provide an API key. You need to provide your API key in an Authorization "
                             "header using Bearer auth (i.e. Authorization: Bearer YOUR_KEY).", 'invalid_request_error')
        if not self.server.state.key_ok(key):
            if mistral:
                return fail(401, 'Unauthorized', 'unauthorized')
            return fail(401, 'Incorrect API key provided: %s.' % (key[:3] + '*' * 4 + key[-4:] if len(key) > 8 else '*' * len(key)),
                        'invalid_request_error', 'invalid_api_key')
        if bad_json is not None:
            return fail(400, 'We could not parse the JSON body of your request. (%s)' % bad_json, 'invalid_request_error')
        if not isinstance(model, str) or not model:
            return fail(400, 'you must provide a model parameter', 'invalid_request_error')
        prompt = prompt_of(body, 'input' if responses else 'messages')
        if not prompt:
            return fail(400, "Missing required parameter: '%s'." % ('input' if responses else 'messages'),
                        'invalid_request_error', 'missing_required_parameter')
        text = answer_for(prompt)
        n = self.server.state.next_id()
        created = int(time.time())
        usage_in, usage_out = len(prompt.split()), len(text.split())
        if responses:
            rid, mid = 'resp_%06d' % n, 'msg_%06d' % n
            item = {'id': mid, 'type': 'message', 'status': 'completed', 'role': 'assistant',
                    'content': [{'type': 'output_text', 'text': text, 'annotations': []}]}
            done = {'id': rid, 'object': 'response', 'created_at': created, 'status': 'completed', 'model': model,
                    'output': [item], 'usage': {'input_tokens': usage_in, 'output_tokens': usage_out,
                                                'total_tokens': usage_in + usage_out}}
            if not body.get('stream'):
                return self.send_json(200, done)
            self.start_stream('text/event-stream')
            seq = iter(range(1 << 30))
            pending = dict(done, status='in_progress', output=[])
            self.event({'type': 'response.created', 'sequence_number': next(seq), 'response': pending}, 'response.created')
            self.event({'type': 'response.in_progress', 'sequence_number': next(seq), 'response': pending},
                       'response.in_progress')
            self.event({'type': 'response.output_item.added', 'sequence_number': next(seq), 'output_index': 0,
                        'item': dict(item, status='in_progress', content=[])}, 'response.output_item.added')
            part = {'type': 'output_text', 'text': '', 'annotations': []}
            self.event({'type': 'response.content_part.added', 'sequence_number': next(seq), 'item_id': mid,
                        'output_index': 0, 'content_index': 0, 'part': part}, 'response.content_part.added')
            for piece in pieces(text):
                self.event({'type': 'response.output_text.delta', 'sequence_number': next(seq), 'item_id': mid,
                            'output_index': 0, 'content_index': 0, 'delta': piece}, 'response.output_text.delta')
            self.event({'type': 'response.output_text.done', 'sequence_number': next(seq), 'item_id': mid,
                        'output_index': 0, 'content_index': 0, 'text': text}, 'response.output_text.done')
            self.event({'type': 'response.content_part.done', 'sequence_number': next(seq), 'item_id': mid,
                        'output_index': 0, 'content_index': 0, 'part': dict(part, text=text)}, 'response.content_part.done')
            self.event({'type': 'response.output_item.done', 'sequence_number': next(seq), 'output_index': 0,
                        'item': item}, 'response.output_item.done')
            self.event({'type': 'response.completed', 'sequence_number': next(seq), 'response': done},
                       'response.completed')
            return self.end_stream()
        cid = 'chatcmpl-%06d' % n
        if not body.get('stream'):
            return self.send_json(200, {'id': cid, 'object': 'chat.completion', 'created': created, 'model': model,
                                        'choices': [{'index': 0, 'message': {'role': 'assistant', 'content': text},
                                                     'finish_reason': 'stop'}],
                                        'usage': {'prompt_tokens': usage_in, 'completion_tokens': usage_out,
                                                  'total_tokens': usage_in + usage_out}})
        self.start_stream('text/event-stream')

        def chunk(delta, finish=None):
            self.event({'id': cid, 'object': 'chat.completion.chunk', 'created': created, 'model': model,
                        'choices': [{'index': 0, 'delta': delta, 'finish_reason': finish}]})
        chunk({'role': 'assistant', 'content': ''})
        for piece in pieces(text):
            chunk({'content': piece})
        chunk({}, 'stop')
        self.chunk('data: [DONE]\n\n')
        self.end_stream()

    def anthropic(self, body, bad_json):
        def fail(status, type_, message):
            self.send_json(status, {'type': 'error', 'error': {'type': type_, 'message': message}})

        key = self.headers.get('x-api-key')
        if not key:
            return fail(401, 'authentication_error', 'x-api-key header is required')
        if not self.server.state.key_ok(key):
            return fail(401, 'authentication_error', 'invalid x-api-key')
        if not self.headers.get('anthropic-version'):
            return fail(400, 'invalid_request_error', 'anthropic-version: header is required')
        if bad_json is not None:
            return fail(400, 'invalid_request_error', 'There was an error parsing the body of your request: ' + bad_json)
        for field in ('model', 'max_tokens', 'messages'):
            if not body.get(field):
                return fail(400, 'invalid_request_error', '%s: Field required' % field)
        prompt = prompt_of(body, 'messages')
        text = answer_for(prompt)
        mid = 'msg_%06d' % self.server.state.next_id()
        model = body['model']
        usage = {'input_tokens': len(prompt.split()), 'output_tokens': len(text.split())}
        message = {'id': mid, 'type': 'message', 'role': 'assistant', 'model': model,
                   'content': [{'type': 'text', 'text': text}], 'stop_reason': 'end_turn', 'stop_sequence': None,
                   'usage': usage}
        if not body.get('stream'):
            return self.send_json(200, message)
        self.start_stream('text/event-stream')
        self.event({'type': 'message_start', 'message': dict(message, content=[], stop_reason=None,
                                                             usage=dict(usage, output_tokens=1))}, 'message_start')
        self.event({'type': 'content_block_start', 'index': 0, 'content_block': {'type': 'text', 'text': ''}},
                   'content_block_start')
        self.event({'type': 'ping'}, 'ping')
        for piece in pieces(text):
            self.event({'type': 'content_block_delta', 'index': 0, 'delta': {'type': 'text_delta', 'text': piece}},
                       'content_block_delta')
        self.event({'type': 'content_block_stop', 'index': 0}, 'content_block_stop')
        self.event({'type': 'message_delta', 'delta': {'stop_reason': 'end_turn', 'stop_sequence': None},
                    'usage': {'output_tokens': usage['output_tokens']}}, 'message_delta')
        self.event({'type': 'message_stop'}, 'message_stop')
        self.end_stream()

    def ollama(self, body):
        model = body.get('model')
        if not model:
            return self.send_json(400, {'error': 'model is required'})
        known = self.server.state.ollama_models
        if known and model not in known and model.split(':')[0] not in known:
            return self.send_json(404, {'error': 'model "%s" not found, try pulling it first' % model})
        prompt = prompt_of(body, 'messages')
        text = answer_for(prompt)
        self.server.state.next_id()
        stamp = time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime())
        final = {'model': model, 'created_at': stamp, 'message': {'role': 'assistant', 'content': ''},
                 'done_reason': 'stop', 'done': True, 'prompt_eval_count': len(prompt.split()),
                 'eval_count': len(text.split())}
        if body.get('stream') is False:
            final['message']['content'] = text
            return self.send_json(200, final)
        self.start_stream('application/x-ndjson')
        for piece in pieces(text):
            self.chunk(json.dumps({'model': model, 'created_at': stamp,
                                   'message': {'role': 'assistant', 'content': piece}, 'done': False}) + '\n')
        self.chunk(json.dumps(final) + '\n')
        self.end_stream()


def main():
    parser = argparse.ArgumentParser(description='Stand-in for the LLM services of NorteRex.')
    parser.add_argument('--port', type=int, default=8766)
    parser.add_argument('--api-key', action='append', default=[], help='a key that passes (repeatable)')
    parser.add_argument('--ollama-model', action='append', default=[], help='a model Ollama knows (repeatable)')
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    server.state = State(args.api_key, args.ollama_model)
    print('LLM stand-in on http://127.0.0.1:%d (%s)' % (
        server.server_address[1], '%d key(s)' % len(args.api_key) if args.api_key else 'any non-empty key'), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
